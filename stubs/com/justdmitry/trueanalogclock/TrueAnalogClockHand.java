/*
 * Small working replacement for the TrueAnalogClock library's hand, which no registry serves. Written
 * from ClockService's calls only: an hour, minute or second hand follows its clock's time, a value
 * hand shows value over range.
 */
package com.justdmitry.trueanalogclock;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.Calendar;

public class TrueAnalogClockHand
{
	public interface BeforeDrawListener
	{
		/** Returns true when it drew the hand itself. */
		Boolean onBeforeDraw(TrueAnalogClockHand hand, Canvas canvas);
	}
	
	final String name;
	private final String kind;
	private final TrueAnalogClock clock;
	private Bitmap bitmap = null;
	private int value = 0;
	private int valueRange = 1;
	BeforeDrawListener listener = null;
	
	TrueAnalogClockHand(TrueAnalogClock clock, String name, String kind)
	{
		this.clock = clock;
		this.name = name;
		this.kind = kind;
	}
	
	public Bitmap getBitmap()
	{
		return bitmap;
	}
	
	public void setBitmap(Bitmap bitmap)
	{
		this.bitmap = bitmap;
	}
	
	public void setValue(int value)
	{
		this.value = value;
	}
	
	public void setValueRange(int valueRange)
	{
		this.valueRange = valueRange;
	}
	
	public void setBeforeDrawListener(BeforeDrawListener listener)
	{
		this.listener = listener;
	}
	
	/** Degrees clockwise from twelve. */
	public float calculateAngle()
	{
		if ("value".equals(kind))
		{
			return 360f * value / valueRange;
		}
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(clock.getTime());
		float seconds = calendar.get(Calendar.SECOND);
		float minutes = calendar.get(Calendar.MINUTE) + seconds / 60;
		
		if ("hour".equals(kind))
		{
			return (calendar.get(Calendar.HOUR) + minutes / 60) * 30;
		}
		
		return "minute".equals(kind) ? minutes * 6 : seconds * 6;
	}
}
