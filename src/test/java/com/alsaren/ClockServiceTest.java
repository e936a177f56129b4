/*
 * Robolectric tests, run with native graphics, that start the wallpaper through Host and check
 * what its engine draws and how it reacts to broadcasts, offsets and settings. Most tests build a
 * Host with a clock id and call host.tick() to run one ClockTask on the test thread. They then
 * read the composed screen bitmap, or the engine's offscreen clock bitmap through clockPixel.
 * Expected colours and angles come from Calendar.getInstance() after the tick, so a run that
 * crosses a minute or hour boundary can compare against a different time than the engine drew.
 */
package com.alsaren;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import com.justdmitry.trueanalogclock.TrueAnalogClock;
import com.justdmitry.trueanalogclock.TrueAnalogClockHand;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClockServiceTest
{
	private static final int FIELD = 0xFF004D40; // theme_wallpaper's plain field
	/**
	 * Colour expected under the classic_clock minute hand, sampled 80 face pixels out from the
	 * centre.
	 */
	private static final int MINUTE_HAND = 0xFF1B5E20;
	
	/** The offscreen clock's pixel at angle degrees from twelve, radius in face pixels (the face is 200 wide). */
	private static int clockPixel(Host host, double angle, int radius)
	{
		// The clock's width scales both axes, so the offscreen bitmap is read as a square face.
		int size = host.engine.wallpaperClock.getWidth();
		double r = radius * size / 200.0;
		// Screen y grows downward, hence the minus on the cosine: size 400, radius 80 gives r 160,
		// and angle 90 reads pixel (360, 200).
		return host.engine.bitmap.getPixel((int) (size / 2 + r * Math.sin(Math.toRadians(angle))), (int) (size / 2 - r * Math.cos(Math.toRadians(angle))));
	}
	
	private static float minuteAngle()
	{
		Calendar now = Calendar.getInstance();
		// Six degrees per minute, with the seconds adding their share: 12:30:20 gives (30 + 0.333)
		// * 6 = 182 degrees.
		return (now.get(Calendar.MINUTE) + now.get(Calendar.SECOND) / 60f) * 6;
	}
	
	/** Whether the engine's timer ticks within 1.2 s: a tick clears the offscreen bitmap. */
	private static boolean ticks(Host host) throws InterruptedException
	{
		// a tick already under way holds the engine's lock
		synchronized (host.engine)
		{
			// Red works as a marker only while a tick leaves pixel (0, 0) some other colour.
			host.engine.bitmap.eraseColor(Color.RED);
		}
		Thread.sleep(1200);
		return host.engine.bitmap.getPixel(0, 0) != Color.RED;
	}
	
	@Test
	public void startDrawsClockOverBackground() throws Exception
	{
		Host host = new Host("from_photo", 480, 800);
		host.tick();
		// The clock's centre is one padding in from the top-left corner plus half its width, the
		// same on both axes.
		int centre = host.service.getResources().getDimensionPixelSize(R.dimen.padding) + host.engine.wallpaperClock.getWidth() / 2;
		assertEquals(host.service.getResources().getDimensionPixelSize(R.dimen.wallpaper_clock_max_size), host.engine.wallpaperClock.getWidth());
		// The clock covers its centre, while the bottom row below it still shows the plain field.
		assertNotEquals(FIELD, host.screen.getPixel(centre, centre));
		assertEquals(FIELD, host.screen.getPixel(centre, 799));
	}
	
	@Test
	public void backgroundIsScreenHighAndNeverNarrower() throws Exception
	{
		// These two cases fit a width of twice the screen height, raised to the screen width when
		// that is larger: 480x800 gives 1600, and 1000x400 gives 1000 rather than 800.
		Bitmap tall = new Host("from_photo", 480, 800).engine.background;
		assertEquals(1600, tall.getWidth());
		assertEquals(800, tall.getHeight());
		Bitmap wide = new Host("from_photo", 1000, 400).engine.background;
		assertEquals(1000, wide.getWidth());
		assertEquals(400, wide.getHeight());
	}
	
	@Test
	public void surfaceChangeInOneDimensionResizesTheClockBitmapBelowApi19() throws Exception
	{
		Host host = new Host("from_photo", 480, 800);
		// This SDK_INT value sends onSurfaceChanged down its branch for versions before 19.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 18);
		host.engine.onSurfaceChanged(host, PixelFormat.RGBA_8888, 480, 700);
		// The bitmap's height follows the new surface height less the padding on both sides.
		assertEquals(700 - 2 * host.service.getResources().getDimensionPixelSize(R.dimen.padding), host.engine.bitmap.getHeight());
	}
	
	@Test
	public void offsetPansBackgroundByItsOverhang() throws Exception
	{
		Host host = new Host("from_photo", 480, 800);
		// An x offset of 0.5 should centre the view on the background.
		host.engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, 0, 0);
		int[] shown = new int[480];
		int[] expected = new int[480];
		host.screen.getPixels(shown, 0, 480, 0, 400, 480, 1);
		// The overhang is 1600 - 480 = 1120 pixels, so at offset 0.5 the screen's row 400 should
		// equal background columns 560 to 1039.
		host.engine.background.getPixels(expected, 0, 480, (1600 - 480) / 2, 400, 480, 1);
		assertArrayEquals(expected, shown);
	}
	
	@Test
	public void screenOffStopsTicksAndScreenOnRestartsThem() throws Exception
	{
		Host host = new Host("from_photo", 480, 800);
		host.service.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// Broadcasts reach receivers only when the main looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ticks(host));
		host.service.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ticks(host));
	}
	
	@Test
	public void surfaceDestroyedStopsAndReleasesAndDestroyUnregisters() throws Exception
	{
		Host host = new Host("from_photo", 480, 800);
		TrueAnalogClock clock = host.engine.wallpaperClock;
		host.engine.onSurfaceDestroyed(host);
		assertNull(host.engine.wallpaperClock);
		assertTrue(clock.getHand(0).getBitmap().isRecycled());
		// After the surface is gone, screen-on must not restart the timer.
		host.service.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ticks(host));
		
		// onDestroy should unregister exactly one receiver from the application.
		int receivers = shadowOf(host.service.getApplication()).getRegisteredReceivers().size();
		host.engine.onDestroy();
		assertEquals(receivers - 1, shadowOf(host.service.getApplication()).getRegisteredReceivers().size());
	}
	
	@Test
	public void tickDrawsHandsAtCurrentTime() throws Exception
	{
		Host host = new Host("classic_clock", 480, 800);
		host.tick();
		assertEquals(MINUTE_HAND, clockPixel(host, minuteAngle(), 80));
	}
	
	@Test
	public void rainbowHandsAreColouredByTheirAngle() throws Exception
	{
		Host host = new Host("rainbow_hands", 480, 800);
		host.tick();
		float angle = minuteAngle();
		float[] hsv = new float[3];
		Color.colorToHSV(clockPixel(host, angle, 80), hsv);
		// The hand's hue should equal its angle within 1.5 degrees: at minute 15 the angle is 90,
		// so the hue should lie between 88.5 and 91.5.
		assertEquals(angle, hsv[0], 1.5);
	}
	
	@Test
	public void rainbowFaceIsColouredByTheHour() throws Exception
	{
		Host host = new Host("rainbow_face", 480, 800);
		host.tick();
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// A point at angle 0 and radius 98, just inside the 200-wide face's rim, should carry hue
		// 15 * hour at full saturation and half value: hour 8 gives hue 120.
		assertEquals(Color.HSVToColor(new float[] { 15 * hour, 1, 0.5f }), clockPixel(host, 0, 98));
	}
	
	@Test
	public void powerHandsShowTheBattery() throws Exception
	{
		Host host = new Host("gauges", 480, 800);
		host.tick();
		TrueAnalogClockHand power = (TrueAnalogClockHand) host.engine.wallpaperClock.findHands("Power")[0];
		// Before any battery broadcast the power hand should rest at 0 degrees.
		assertEquals(0, power.calculateAngle(), 0);
		
		// Level 30 of scale 120 is a quarter, which should turn the hand to 90 degrees.
		host.service.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 30).putExtra(BatteryManager.EXTRA_SCALE, 120));
		host.tick();
		assertEquals(90, power.calculateAngle(), 0);
	}
	
	@Test
	public void dateHandsShowTheDayOfMonthDigits() throws Exception
	{
		Host host = new Host("big_day_date", 480, 800);
		host.tick();
		int day = Calendar.getInstance().get(Calendar.DATE);
		TrueAnalogClock clock = host.engine.wallpaperClock;
		// Units take 36 degrees a digit and tens 90: day 27 gives 252 and 180.
		assertEquals(36 * (day % 10), ((TrueAnalogClockHand) clock.findHands("DateUnits")[0]).calculateAngle(), 0.01);
		assertEquals(90 * (day / 10), ((TrueAnalogClockHand) clock.findHands("DateTens")[0]).calculateAngle(), 0.01);
	}
	
	@Test
	public void settingsChooseTheFaceOfARunningEngine() throws Exception
	{
		Host host = new Host("from_photo", 480, 800);
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// The settings screen should show a single preference.
		assertEquals(1, activity.getListView().getAdapter().getCount());
		ListPreference list = (ListPreference) activity.findPreference("pref_wallpaper_clock");
		assertEquals("from_photo", list.getValue());
		
		// Changing the list should reload a running engine's face, which now has a Power hand.
		list.setValue("gauges");
		assertEquals(1, host.engine.wallpaperClock.findHands("Power").length);
		// Removing the preference should leave the current face in place.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().remove("pref_wallpaper_clock").commit();
		assertEquals(1, host.engine.wallpaperClock.findHands("Power").length);
		host.engine.onDestroy();
		// After onDestroy the engine should stop following the setting, so the gauges face stays.
		list.setValue("from_photo");
		assertEquals(1, host.engine.wallpaperClock.findHands("Power").length);
	}
}
