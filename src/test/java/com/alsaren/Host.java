package com.alsaren;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.media.ImageReader;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;

import com.android.internal.view.BaseSurfaceHolder;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;

/**
 * Does the wallpaper host's part under Robolectric (with native graphics): starts the real
 * ClockService with the given clock id, takes its engine and hands it a surface whose frames land in
 * a screen-sized bitmap.
 */
class Host extends BaseSurfaceHolder
{
	final ClockService service = Robolectric.buildService(ClockService.class).create().get();
	final ClockService.ClockEngine engine = (ClockService.ClockEngine) service.onCreateEngine();
	final Bitmap screen;
	private final ImageReader reader;
	
	Host(String clockId, int w, int h) throws Exception
	{
		PreferenceManager.getDefaultSharedPreferences(service).edit().putString("pref_wallpaper_clock", clockId).commit();
		screen = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		reader = ImageReader.newInstance(w, h, PixelFormat.RGBA_8888, 1);
		setSurfaceFrameSize(w, h);
		
		Field holder = WallpaperService.Engine.class.getDeclaredField("mSurfaceHolder");
		holder.setAccessible(true);
		holder.set(engine, this);
		
		engine.onCreate(this);
		engine.onSurfaceCreated(this);
		engine.onSurfaceChanged(this, PixelFormat.RGBA_8888, w, h);
	}
	
	/** One tick of the engine's clock, as its Timer runs it. */
	void tick()
	{
		engine.new ClockTask().run();
	}
	
	@Override
	public Canvas lockCanvas()
	{
		return new Canvas(screen);
	}
	
	@Override
	public void unlockCanvasAndPost(Canvas canvas)
	{
	}
	
	@Override
	public Surface getSurface()
	{
		return reader.getSurface();
	}
	
	@Override
	public boolean onAllowLockCanvas()
	{
		return true;
	}
	
	@Override
	public void onUpdateSurface()
	{
	}
	
	@Override
	public void onRelayoutContainer()
	{
	}
	
	@Override
	public boolean isCreating()
	{
		return false;
	}
	
	@Override
	public void setKeepScreenOn(boolean screenOn)
	{
	}
}
