/*
 * Starts the Quazzle activity, runs its main looper for 2.5 s of simulated time so that delayed
 * posts run (StartTest sees the splash view gone by 2000 ms), then draws the whole window into a
 * bitmap and writes it as a PNG, printing the file's absolute path.
 */
package com.obbevel.quazzle;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the game under Robolectric, its host here, and saves what the window shows to
 * target/quazzle.png. Run with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		Quazzle quazzle = Robolectric.buildActivity(Quazzle.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		View root = quazzle.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size. The NATIVE graphics mode above is what
		// makes draw produce real pixels; Robolectric's older graphics mode does not rasterize, so
		// the image would come out blank.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/quazzle.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(png.getAbsolutePath());
	}
}
