package com.alsaren;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * The start, not part of the test run: mvn test -Dtest=WallpaperStart [-Dclock=gauges] [-Dwidth=480]
 * [-Dheight=800] [-Doffset=0.5]. Runs the wallpaper, lets its clock tick, pans it and writes what it
 * shows to target/wallpaper.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperStart
{
	@Test
	public void start() throws Exception
	{
		ShadowLog.stream = System.out;
		Host host = new Host(System.getProperty("clock", "from_photo"), Integer.getInteger("width", 480), Integer.getInteger("height", 800));
		Thread.sleep(1500);
		host.engine.onOffsetsChanged(Float.parseFloat(System.getProperty("offset", "0.5")), 0, 0.25f, 0, 0, 0);
		
		File png = new File("target/wallpaper.png");
		try (FileOutputStream out = new FileOutputStream(png))
		{
			host.screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wallpaper written to " + png.getAbsolutePath());
	}
}
