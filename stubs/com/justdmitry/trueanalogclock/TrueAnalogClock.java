/*
 * Small working replacement for the TrueAnalogClock library, which no registry serves. Written from
 * ClockService's calls only. A clock definition is an XML resource:
 * <clock face="@drawable/..."> with <hand name="..." kind="hour|minute|second|value" range="n" image="@drawable/..."/>.
 * The face is drawn scaled to the view; each hand, scaled alike, stands on the centre pointing to
 * twelve and is rotated by its angle.
 */
package com.justdmitry.trueanalogclock;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class TrueAnalogClock extends View
{
	public interface BeforeDrawFaceListener
	{
		/** Returns true when it drew the face itself. */
		Boolean onBeforeDrawFace(TrueAnalogClock clock, Canvas canvas);
	}
	
	private final List<TrueAnalogClockHand> hands = new ArrayList<TrueAnalogClockHand>();
	private Bitmap face = null;
	private Bitmap frame = null;
	private BeforeDrawFaceListener faceListener = null;
	private boolean useSystemTime = false;
	private long time = 0;
	
	public TrueAnalogClock(Context context)
	{
		super(context);
	}
	
	public void setUseSystemTime(boolean useSystemTime)
	{
		this.useSystemTime = useSystemTime;
	}
	
	public long getTime()
	{
		if (useSystemTime)
		{
			time = System.currentTimeMillis();
		}
		
		return time;
	}
	
	public void loadFromXmlResource(Context context, int id)
	{
		release();
		hands.clear();
		
		XmlResourceParser parser = context.getResources().getXml(id);
		
		try
		{
			for (int event = parser.getEventType(); event != XmlResourceParser.END_DOCUMENT; event = parser.next())
			{
				if (event != XmlResourceParser.START_TAG)
				{
					continue;
				}
				
				if ("clock".equals(parser.getName()))
				{
					face = BitmapFactory.decodeResource(context.getResources(), parser.getAttributeResourceValue(null, "face", 0));
				}
				else if ("hand".equals(parser.getName()))
				{
					TrueAnalogClockHand hand = new TrueAnalogClockHand(this, parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "kind"));
					hand.setValueRange(parser.getAttributeIntValue(null, "range", 1));
					hand.setBitmap(BitmapFactory.decodeResource(context.getResources(), parser.getAttributeResourceValue(null, "image", 0)));
					hands.add(hand);
				}
			}
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException("bad clock definition " + id, e);
		}
		finally
		{
			parser.close();
		}
	}
	
	public int getHandCount()
	{
		return hands.size();
	}
	
	public TrueAnalogClockHand getHand(int index)
	{
		return hands.get(index);
	}
	
	public Object[] findHands(String name)
	{
		List<TrueAnalogClockHand> found = new ArrayList<TrueAnalogClockHand>();
		
		for (TrueAnalogClockHand hand : hands)
		{
			if (hand.name.equals(name))
			{
				found.add(hand);
			}
		}
		
		return found.toArray();
	}
	
	public void setBeforeDrawFaceListener(BeforeDrawFaceListener listener)
	{
		faceListener = listener;
	}
	
	/** Frees the face, hand and frame bitmaps. */
	public void release()
	{
		for (Bitmap b : new Bitmap[] { face, frame })
		{
			if (b != null)
			{
				b.recycle();
			}
		}
		
		for (TrueAnalogClockHand hand : hands)
		{
			hand.getBitmap().recycle();
		}
		
		face = null;
		frame = null;
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		int w = getWidth();
		int h = getHeight();
		
		if (face == null || w <= 0 || h <= 0)
		{
			return;
		}
		
		// listeners get a canvas of the clock's own size
		if (frame == null || frame.getWidth() != w || frame.getHeight() != h)
		{
			frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		}
		
		frame.eraseColor(Color.TRANSPARENT);
		Canvas c = new Canvas(frame);
		
		if (faceListener == null || !faceListener.onBeforeDrawFace(this, c))
		{
			c.drawBitmap(face, null, new Rect(0, 0, w, h), null);
		}
		
		float sx = (float) w / face.getWidth();
		float sy = (float) h / face.getHeight();
		
		for (TrueAnalogClockHand hand : hands)
		{
			c.save();
			c.rotate(hand.calculateAngle(), w / 2f, h / 2f);
			
			if (hand.listener == null || !hand.listener.onBeforeDraw(hand, c))
			{
				Bitmap b = hand.getBitmap();
				float hw = b.getWidth() * sx / 2;
				c.drawBitmap(b, null, new RectF(w / 2f - hw, h / 2f - b.getHeight() * sy, w / 2f + hw, h / 2f), null);
			}
			
			c.restore();
		}
		
		canvas.drawBitmap(frame, 0, 0, null);
	}
}
