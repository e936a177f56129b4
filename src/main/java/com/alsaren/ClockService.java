/*
 * Runs a live wallpaper that shows a TrueAnalogClock over a packaged background image. Each engine
 * builds the clock and an offscreen bitmap when its surface changes. A once-a-second timer then
 * renders the clock into that bitmap, and draw() puts the panned background and that bitmap on the
 * surface. Engine callbacks and the timer task lock on the engine, while the static calendar has
 * its own lock. The design named by the "pref_wallpaper_clock" preference is loaded from the XML
 * resource of that name and reapplied when it changes, and screen on/off broadcasts start and stop
 * the timer.
 */
package com.alsaren;

import adrt.ADRTLogCatReader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.os.BatteryManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;

import com.justdmitry.trueanalogclock.TrueAnalogClock;
import com.justdmitry.trueanalogclock.TrueAnalogClockHand;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;

public class ClockService extends WallpaperService
{
	/**
	 * Filled from the clockIds string array in the service's onCreate; engines read ids[0] as the
	 * default design, so they rely on that having run first.
	 */
	private String[] ids;
	
	private static String TAG;
	/**
	 * Shared by all engines and the timer threads. Each use sets the time and reads it while holding
	 * the calendar's lock.
	 */
	private static GregorianCalendar calendar;
	
	static
	{
		TAG = ClockService.class.getSimpleName();
		
		calendar = new GregorianCalendar();
	}
	
	class ClockEngine extends Engine
	{
		/**
		 * Outer service reference that the nested task, receiver and listener reach through the
		 * engine, for resources and broadcast registration.
		 */
		private final ClockService service = ClockService.this;
		
		/**
		 * Also the name of the XML resource updateClock loads and the id renderClock checks for
		 * per-design extras.
		 */
		private String wallpaperClockId = null;
		/**
		 * Inset in pixels: the clock is laid out from (padding, padding), the offscreen bitmap is
		 * padding*2 smaller than the surface in each dimension, and draw copies it back at
		 * (padding, padding).
		 */
		private int padding = 0;
		
		/**
		 * Null before the first onSurfaceChanged and after onSurfaceDestroyed; the screen-on
		 * receiver and the preference listener test it to know whether a clock exists.
		 */
		TrueAnalogClock wallpaperClock = null;
		String wallpaperBackground = null;
		
		// static bitmap for clock
		Bitmap background = null;
		/**
		 * The timer task renders the clock into bitmap through canvas, which stays bound to it;
		 * onSurfaceChanged resizes or recreates both.
		 */
		Bitmap bitmap = null;	
		Canvas canvas = null;
		
		// cached old dimensions
		private int oldWidth = 0;
		/**
		 * Size from the previous onSurfaceChanged, compared when the in-place reconfigure path is
		 * not taken.
		 */
		private int oldHeight = 0;
		
		// paint
		Paint paint = new Paint();
		
		private Timer timer = null;
		
		SharedPreferences pref = null;
		
		/**
		 * draw multiplies the background's extra width by this value to pan it.
		 */
		float xOffset = 0; // 0..1
		float xOffsetStep = 0;
		float xOffsetTarget = 0;
		
		/**
		 * Upper bound in pixels on the clock's width and height.
		 */
		private int maxClockSize = 0;
		
		// preference change listener
		SharedPreferences.OnSharedPreferenceChangeListener listener = new PreferenceChangeListener();
		
		// receiver for suspending the clock when screen is off
		private ScreenStateReceiver receiver = new ScreenStateReceiver();
		
		@Override
		public void onCreate(SurfaceHolder surfaceHolder)
		{
			super.onCreate(surfaceHolder);
			
			// preferences
			pref = PreferenceManager.getDefaultSharedPreferences(service.getApplicationContext());
			// ids[0] is used when nothing is stored yet.
			wallpaperClockId = pref.getString("pref_wallpaper_clock", ids[0]);
			// Removed again in onDestroy, so design changes reach this engine only while it
			// exists.
			pref.registerOnSharedPreferenceChangeListener(listener);
				
			padding = service.getResources().getDimensionPixelSize(R.dimen.padding);
			maxClockSize = service.getResources().getDimensionPixelSize(R.dimen.wallpaper_clock_max_size);
			
			// register receiver so the clock can be turned off to save battery
		    IntentFilter filter = new IntentFilter();
		    filter.addAction(Intent.ACTION_SCREEN_OFF);
		    filter.addAction(Intent.ACTION_SCREEN_ON);
		    
		    // Unregistered in onDestroy; these broadcasts drive start and stop in
		    // ScreenStateReceiver.
		    service.registerReceiver(receiver, filter);
		}
		
		@Override
		public void onDestroy()
		{
			super.onDestroy();
			
			service.unregisterReceiver(receiver);
			pref.unregisterOnSharedPreferenceChangeListener(listener);
		}
		
		@Override
		public void onVisibilityChanged(boolean visible)
		{
			super.onVisibilityChanged(visible);
			Log.d(TAG, "wallpaper visible = " + visible);
		}
		
		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset)
		{
			// The offset takes effect at once, and draw repaints from the last rendered clock
			// bitmap, so scrolling does not wait for the next timer tick.
			this.xOffsetTarget = xOffset;
			this.xOffsetStep = xOffsetStep;
			
			this.xOffset = xOffset;
			
			draw();
		}
		
		@Override
		public void onSurfaceChanged(SurfaceHolder surfaceHolder, int format, int w, int h)
		{
			// synchronized
			synchronized (this)
			{
				// Runs under the engine lock so the timer task cannot render into bitmap or canvas
				// while they are replaced.
				super.onSurfaceChanged(surfaceHolder, format, w, h);
								
				// create clock
				if (wallpaperClock == null)
				{
					// Built once per surface lifetime; later size changes keep this layout.
					// Example: padding 16, surface 1080x1920, max size 600 gives right = 16 +
					// min(1048, 600) = 616 and bottom = 616, a 600x600 clock at (16, 16).
					wallpaperClock = new TrueAnalogClock(service);
					wallpaperClock.setUseSystemTime(true);
					
					wallpaperClock.layout(
						padding,
						padding,
						padding + Math.min(w - padding * 2, maxClockSize),
						padding + Math.min(h - padding * 2, maxClockSize));
					
					// load and apply settings
					ClockService.updateClock(service, wallpaperClock, wallpaperClockId);
				}
				
				// create or resize offscreen bitmap if non-null
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && bitmap != null && !bitmap.isRecycled())
				{
					// From KitKat on the existing bitmap is resized in place, with the canvas
					// detached during the change. reconfigure throws IllegalArgumentException when
					// the new size needs more memory than the bitmap was allocated with, and the
					// bitmap is then recycled so the block below recreates it.
					try
					{
						// blank canvas
						canvas.drawColor(Color.TRANSPARENT);
						canvas.setBitmap(null);
						
						bitmap.reconfigure(w - padding * 2, h - padding * 2, Config.ARGB_8888);
						bitmap.eraseColor(Color.TRANSPARENT);
						
						canvas.setBitmap(bitmap);
						canvas.drawColor(Color.TRANSPARENT);
						
						Log.d(TAG, "offscreen bitmap reused");
					}
					catch (IllegalArgumentException e)
					{
						bitmap.recycle();
						bitmap = null;
					}
				}
				else if (bitmap != null && (oldWidth != w || oldHeight != h))
				{
					// Before KitKat, or when the bitmap was already recycled, a size change forces
					// a new bitmap.
					bitmap.recycle();
					bitmap = null;
				}
				
				// rebuild offscreen bitmap
				if (bitmap == null)
				{
					// Example: a 1080x1920 surface with padding 16 gives a 1048x1888 bitmap.
					bitmap = Bitmap.createBitmap(w - padding * 2, h - padding * 2, Config.ARGB_8888);
					canvas = new Canvas(bitmap);
				}
				
				// load new background
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && background != null && !background.isRecycled())
				{
					// Before KitKat the old background is freed here; from KitKat on it is kept so
					// loadBackground can reconfigure it instead of allocating.
					background.recycle();
					background = null;
				}
				
				loadBackground();
				
				// update old caches
				oldWidth = w;
				oldHeight = h;
				
				// start timer
				start();
				
				Log.d(TAG, "wallpaper surface changed");
			}
		}
		
		@Override
		public void onSurfaceRedrawNeeded(SurfaceHolder surfaceHolder)
		{
			synchronized (this)
			{
				// Repaints from the current bitmaps without rendering a new clock frame.
				draw();
				
				Log.d(TAG, "wallpaper surface redraw");
			}
		}
		
		@Override
		public void onSurfaceCreated(SurfaceHolder surfaceHolder)
		{
			synchronized (this)
			{
				super.onSurfaceCreated(surfaceHolder);
				
				Log.d(TAG, "wallpaper surface created");
			}
		}
		
		@Override
		public void onSurfaceDestroyed(SurfaceHolder surfaceHolder)
		{
			synchronized (this)
			{
				super.onSurfaceDestroyed(surfaceHolder);
				
				// free resources
				stop();
				
				// Before KitKat both bitmaps are freed here; from KitKat on they survive so the
				// next onSurfaceChanged can reuse them.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && bitmap != null && !bitmap.isRecycled())
				{
					bitmap.recycle();
					bitmap = null;
				}
				
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && background != null && !background.isRecycled())
				{
					background.recycle();
					background = null;
				}
				
				// After release the field is nulled, so the screen-on receiver will not restart
				// the timer and the next onSurfaceChanged builds a fresh clock.
				if (wallpaperClock != null)
				{
					wallpaperClock.release();
				}
				
				wallpaperClock = null;
				
				Log.d(TAG, "wallpaper surface destroyed");
			}
		}
		
		/**
		 * Composites one frame: the background shifted left by the pan amount, then the clock
		 * bitmap at (padding, padding). The canvas is posted whenever it was locked, even if
		 * drawing threw.
		 */
		private void draw()
		{
			// synchronized
			synchronized (this)
			{
				Canvas c = null;
				SurfaceHolder holder = getSurfaceHolder();
				
				// Skips surfaces not yet created or already destroyed, where locking a canvas
				// cannot succeed.
				if (holder != null && holder.getSurface() != null && holder.getSurface().isValid())
				{
					try
					{
						c = holder.lockCanvas();
						
						if (c != null)
						{
							if (background != null && !background.isRecycled())
							{
								// Example: background 1620 wide, canvas 1080, xOffset 0.5 gives x
								// = 270, so the background is drawn from -270.
								int x = (int) ((background.getWidth() - c.getWidth()) * xOffset);
								c.drawBitmap(background, -x, 0, paint);
							}
							
							// copy clock into canvas
							if (bitmap != null && !bitmap.isRecycled())
							{
								c.drawBitmap(bitmap, padding, padding, paint);
							}
						}
					}
					catch (Exception e)
					{
						Log.w(TAG, e);
					}
					finally
					{
						// Posting the locked canvas is what shows the frame and releases the
						// surface for the next lock.
						if (c != null)
						{
							try
							{
								holder.unlockCanvasAndPost(c);
							}
							catch (Exception e)
							{
								Log.w(TAG, e);
							}
						}
					}
				}
			}
		}
		
		/**
		 * Calling stop first cancels the engine's earlier timer before a new one replaces it; the
		 * first tick comes after one second, then one each second.
		 */
		private void start()
		{
			stop();
			timer = new Timer();
			timer.schedule(new ClockTask(), 1000, 1000);
		}
		
		/**
		 * Cancelling prevents further ClockTask runs; a run already in progress finishes.
		 */
		private void stop()
		{
			if (timer != null)
			{
				timer.cancel();
			}
		}
		
		/**
		 * Decodes the packaged wallpaper at a reduced sample size and scales it into background at
		 * the surface height and at least the surface width. The first decode only probes the
		 * image size into bounds.
		 */
		private void loadBackground()
		{
			SurfaceHolder holder = getSurfaceHolder();
			
			if (holder != null)
			{
				int dw = holder.getSurfaceFrame().width();
				int dh = holder.getSurfaceFrame().height();
			
				Log.d(TAG, "dw  = " + dw + ", dh = " + dh);
				
				Rect bounds = new Rect();
				loadBitmap(0, true, bounds);
				
				Log.d(TAG, "bw = " + bounds.width() + ", bh  = " + bounds.height());
				
				// Halves the decode size while both halves still exceed the surface. Example: an
				// 8000x6000 image on 1080x1920: 3000 > 1920 and 4000 > 1080 give 2, 1500 is not
				// above 1920 so the loop stops, then 4000 > 1620 and 3000 > 2880 raise it to 4.
				int sampleSize = 1;
				int halfBoundsW = bounds.width() / 2;
				int halfBoundsH = bounds.height() / 2;
				
				while ((halfBoundsH / sampleSize > dh) && (halfBoundsW / sampleSize > dw))
				{
					sampleSize *= 2;
				}
				
				// wallpaper still much larger than the screen
				if ((bounds.width() / sampleSize > dw * 1.5f) && (bounds.height() / sampleSize > dh * 1.5f))
				{
					sampleSize *= 2;
				}
				
				Log.d(TAG, "sampleSize = " + sampleSize);
				
				Bitmap wallpaper = loadBitmap(sampleSize, false, bounds);
				
				Log.d(TAG, "wallpaper  = " + wallpaper.getWidth() + "x" + wallpaper.getHeight());
				
				// An image already at the surface height and at least as wide is used as is, with
				// no copy.
				if (wallpaper.getHeight() == dh && wallpaper.getWidth() >= dw)
				{
					background = wallpaper;
				}
				else
				{
					// resize
					Log.d(TAG, "scaling background to size");
					
					// Target keeps the image aspect at the surface height. Example: bounds
					// 8000x6000, dh 1920 gives scaledWidth 2560, wb 2560, hb 1920.
					int scaledWidth = dh * bounds.width() / bounds.height();
					int wb = Math.max(scaledWidth, dw);
					int hb = dh;
					
					Rect from = new Rect();
					from.top = 0;
					from.left = 0;
					from.right = wallpaper.getWidth();
					from.bottom = wallpaper.getHeight();
					
					// The source rectangle is cut to the target's aspect ratio, centered
					// vertically. Example: decoded 2000x1500, target 2560x1920 gives newHeight
					// 1500 and top 0, so the whole image is used.
					if (wallpaper.getWidth() < wb)
					{
						int newHeight = wallpaper.getWidth() * hb / wb;
						from.top = (wallpaper.getHeight() - newHeight) / 2;
						from.bottom = from.top + newHeight;
					}
					
					// create bitmap if necessary
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && background != null && !background.isRecycled())
					{
						try
						{
							background.reconfigure(wb, hb, Config.ARGB_8888);
							Log.d(TAG, "background bitmap reused");
						}
						catch (IllegalArgumentException e)
						{
							background.recycle();
							background = Bitmap.createBitmap(wb, hb, Config.ARGB_8888);
						}
					}
					else
					{
						background = Bitmap.createBitmap(wb, hb, Config.ARGB_8888);
					}
					
					Canvas c = new Canvas(background);
					
					// rect excludes right and bottom
					Rect to = new Rect();
					to.left = 0;
					to.top = 0;
					to.right = background.getWidth();
					to.bottom = background.getHeight();
					// drawBitmap scales the from rectangle onto the whole background.
					c.drawBitmap(wallpaper, from, to, paint);
					
					// The decoded image is freed once copied; in the unscaled path it is kept as
					// the background instead.
					wallpaper.recycle();
				}
			}
		}
		
		/**
		 * Returns null when decoding throws. outBounds receives the decoded or probed size through right
		 * and bottom, with left and top left as they are.
		 */
		private Bitmap loadBitmap(int sample, boolean justDecodeBounds, Rect outBounds)
		{
			Bitmap bitmap = null;
			Log.d(TAG, "sample size = " + sample);
			
			try
			{
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// With inJustDecodeBounds the decode returns no bitmap and only fills outWidth and
				// outHeight; a sample of 0 decodes at full size.
				opts.inJustDecodeBounds = justDecodeBounds;
				opts.inSampleSize = sample;
				
				bitmap = BitmapFactory.decodeResource(service.getResources(), R.drawable.theme_wallpaper, opts);
				
				// copy bounds
				if (outBounds != null)
				{
					outBounds.right = opts.outWidth;
					outBounds.bottom = opts.outHeight;
				}
			}
			catch (Exception e)
			{
				Log.w(TAG, e);
			}
			
			return bitmap;
		}
		
		/**
		 * Runs on the timer thread under the engine lock: it clears the offscreen bitmap, renders
		 * the clock into it, then posts a frame. Catching Throwable keeps one failure from ending
		 * the Timer, which stops for good when a task throws.
		 */
		class ClockTask extends TimerTask
		{
			private final ClockEngine engine = ClockEngine.this;
			
			@Override
			public void run()
			{
				synchronized (engine)
				{
					try
					{
						// clear our offscreen bitmap
						engine.bitmap.eraseColor(Color.TRANSPARENT);
						
						// draw clock
						ClockService.renderClock(engine.service, engine.canvas, engine.wallpaperClock, engine.wallpaperClockId);
						
						// draw onto screen
						engine.draw();
					}
					catch (Throwable e)
					{
						Log.w(ClockService.TAG, e);
					}
				}
			}
		}
		
		/**
		 * Screen off cancels the timer; screen on restarts it.
		 */
		class ScreenStateReceiver extends BroadcastReceiver
		{
			private final ClockEngine engine = ClockEngine.this;
			
			@Override
			public void onReceive(Context context, Intent intent)
			{
			    if (Intent.ACTION_SCREEN_ON.equals(intent.getAction()))
			    {
			        Log.d(TAG, "screen on");
			        
			        // The timer only runs while a surface holds the clock.
			        if (engine.wallpaperClock != null)
			        {
			        	engine.start();
			        }
			    }
			    else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()))
			    {
			    	Log.d(TAG, "screen off");
			        engine.stop();
			    }
			}
		}
		
		/**
		 * Only the clock design key is handled; the new id is stored and, if a clock exists, the
		 * design is reloaded under the engine lock so it does not change mid-render.
		 */
		class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener
		{
			private final ClockEngine engine = ClockEngine.this;
			
			@Override
			public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
			{
				Log.d(TAG, "pref changed, " + key + " = " + prefs.getString(key, null));
				
				// pref_wallpaper_clock
				if ("pref_wallpaper_clock".equals(key))
				{
					engine.wallpaperClockId = prefs.getString(key, engine.wallpaperClockId);
					
					if (engine.wallpaperClock != null)
					{
						synchronized (engine)
						{
							ClockService.updateClock(engine.service, engine.wallpaperClock, engine.wallpaperClockId);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Before each hand is drawn, its bitmap is replaced with a filled rectangle of the same size
	 * whose hue is the hand's calculateAngle value, at full saturation and value.
	 */
	static class HandColorListener implements TrueAnalogClockHand.BeforeDrawListener
	{
		private void modifyBitmap(TrueAnalogClockHand hand, int color)
		{
			Bitmap src = hand.getBitmap();
			
			Bitmap tmp = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Config.ARGB_8888);
			Canvas c = new Canvas(tmp);
			
			Paint p = new Paint();
			p.setStyle(Style.FILL);
			p.setColor(color);
			
			c.drawRect(0, 0, tmp.getWidth(), tmp.getHeight(), p);
			
			hand.setBitmap(tmp);
		}
		
		@Override
		public Boolean onBeforeDraw(TrueAnalogClockHand hand, Canvas canvas)
		{
			modifyBitmap(hand, Color.HSVToColor(new float[]{hand.calculateAngle(), 1, 1}));
			return false;
		}
	}
	
	/**
	 * Fills a centered circle as wide as the canvas with a half-bright color whose hue is 15 times
	 * the hour of day: 0 at midnight, 180 at noon, 345 at 23:00.
	 */
	static class FaceColorListener implements TrueAnalogClock.BeforeDrawFaceListener
	{
		@Override
		public Boolean onBeforeDrawFace(TrueAnalogClock clock, Canvas canvas)
		{			
			float[] hsv = new float[3];
			
			synchronized (calendar)
			{
				calendar.setTimeInMillis(clock.getTime());
				hsv[0] = 15 * calendar.get(Calendar.HOUR_OF_DAY);
			}
			
			hsv[1] = 1;
			hsv[2] = 0.5f;
			
			Paint p = new Paint();
			p.setColor(Color.HSVToColor(hsv));
			p.setStyle(Style.FILL);
			
			canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, canvas.getWidth() / 2, p);
			
			return false;
		}
	}
	
	/**
	 * ids is cached here, before any engine reads ids[0].
	 */
	@Override
	public void onCreate()
	{
		ADRTLogCatReader.onContext(this, "com.aide.ui");
		
		super.onCreate();
		
		// resource cache
		ids = this.getResources().getStringArray(R.array.clockIds);
	}
	
	@Override
	public Engine onCreateEngine()
	{
		Log.d(ClockService.TAG, "onCreateEngine");
		return new ClockEngine();
	}
	
	/**
	 * Loads the design from the XML resource named clockId and attaches the per-design listeners.
	 * The face listener is set only for rainbow_face and cleared otherwise, so switching away
	 * removes it.
	 */
	static void updateClock(Context context, TrueAnalogClock clock, String clockId)
	{
		clock.loadFromXmlResource(context, getXmlIdByName(context, clockId));
		
		if (clockId.equals("from_photo") || clockId.equals("classic_clock") || clockId.equals("kitchen"))
		{
			clock.setBackgroundColor(Color.TRANSPARENT);
		}
		else
		{
			clock.setBackgroundColor(Color.TRANSPARENT);
		}
		
		if (clockId.equals("rainbow_hands"))
		{
			for (int i = 0; i < clock.getHandCount(); i++)
			{
				clock.getHand(i).setBeforeDrawListener(new HandColorListener());
			}
		}
		
		if (clockId.equals("rainbow_face"))
		{
			clock.setBeforeDrawFaceListener(new FaceColorListener());
		}
		else
		{
			clock.setBeforeDrawFaceListener(null);
		}
	}
	
	/**
	 * Before drawing, feeds data into named hands. Power designs get the battery scale and level,
	 * and big_day_date gets the day of month split into units and tens, e.g. 27 becomes 7 and 2.
	 * The clock is then drawn under its own lock when a canvas is given.
	 */
	static void renderClock(Context context, Canvas canvas, TrueAnalogClock clock, String clockId)
	{
		if (clockId.equals("power_reserve") || clockId.equals("gauges"))
		{
			Object[] hands = clock.findHands("Power");
			
			if (hands.length > 0)
			{
				IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
				// With a null receiver nothing is registered; the call returns the last sticky
				// battery broadcast, or null, in which case the hands get range 10 and value 0.
				Intent batteryStatus = context.registerReceiver(null, filter);
				
				for (int i = 0; i < hands.length; i++)
				{
					TrueAnalogClockHand hand = (TrueAnalogClockHand) hands[i];
					
					if (batteryStatus != null)
					{
						hand.setValueRange(batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1));
					}
					else
					{
						hand.setValueRange(10);
					}
					
					if (batteryStatus != null)
					{
						hand.setValue(batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1));
					}
					else
					{
						hand.setValue(0);
					}
				}
			}
		}
		else if (clockId.equals("big_day_date"))
		{
			int date;
			
			synchronized (calendar)
			{
				calendar.setTimeInMillis(clock.getTime());
				date = calendar.get(Calendar.DATE);
			}
			
			Object[] objects = clock.findHands("DateUnits");
			
			for (int i = 0; i < objects.length; i++)
			{
				TrueAnalogClockHand hand = (TrueAnalogClockHand) objects[i];
				hand.setValue(date % 10);
			}
			
			objects = clock.findHands("DateTens");
			
			for (int i = 0; i < objects.length; i++)
			{
				TrueAnalogClockHand hand = (TrueAnalogClockHand) objects[i];
				hand.setValue(date / 10);
			}
		}
		
		synchronized (clock)
		{
			if (canvas != null)
			{
				canvas.drawColor(Color.TRANSPARENT);
				clock.draw(canvas);
			}
		}
	}
	
	/**
	 * getIdentifier returns 0 when no XML resource has that name.
	 */
	private static int getXmlIdByName(Context context, String name)
	{
		return context.getResources().getIdentifier(name, "xml", context.getPackageName());
	}
}
