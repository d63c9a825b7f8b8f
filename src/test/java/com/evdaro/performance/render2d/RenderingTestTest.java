/*
 * Tests RenderingTest's 2D drawing benchmark at three load levels. The first test clicks each
 * level's button, waits for its progress dialog to close, expects a positive whole
 * frames-per-second figure, and then checks that ViewResults repeats all three through Util.r. The
 * second test calls drawFrame directly on a canvas that counts sprite draws, so the levels can be
 * compared without any timing.
 */
package com.evdaro.performance.render2d;

import static com.evdaro.performance.TestUtil.text;
import static com.evdaro.performance.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.evdaro.performance.R;
import com.evdaro.performance.Results;
import com.evdaro.performance.Util;
import com.evdaro.performance.ViewResults;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

// Native graphics, so the frames are really drawn
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RenderingTestTest {

	@Test
	public void eachLevelEndsWithItsFramesPerSecond() {
		// Util.r is static, so a fresh one keeps earlier results out of ViewResults.
		Util.r = new Results();
		RenderingTest test = Robolectric.buildActivity(RenderingTest.class).setup().get();
		// buttons and shown are parallel: clicking buttons[i] must fill shown[i].
		int[] buttons = {R.id.simple, R.id.medium, R.id.heavy};
		int[] shown = {R.id.simpleResult, R.id.mediumResult, R.id.heavyResult};
		for (int i = 0; i < buttons.length; i++) {
			test.findViewById(buttons[i]).performClick();
			Dialog progress = ShadowDialog.getLatestDialog();
			assertTrue(progress.isShowing());
			waitFor(() -> !progress.isShowing());
			String fps = text(test, shown[i]);
			// The text must be a positive integer followed by " fps", such as "42 fps".
			assertTrue(fps, fps.endsWith(" fps") && Integer.parseInt(fps.split(" ")[0]) > 0);
		}

		ViewResults results = Robolectric.buildActivity(ViewResults.class).setup().get();
		assertEquals(text(test, R.id.simpleResult), text(results, R.id.upload_simple_result));
		assertEquals(text(test, R.id.mediumResult), text(results, R.id.upload_meidum_result));
		assertEquals(text(test, R.id.heavyResult), text(results, R.id.upload_heavy_result));
	}

	@Test
	public void heavierLevelsDrawMoreSpritesPerFrame() {
		RenderingTest test = Robolectric.buildActivity(RenderingTest.class).setup().get();
		int[] sprites = new int[3];
		for (int level = 0; level < 3; level++) {
			final int counted = level;
			// Each level gets its own 320 by 480 canvas. Only this drawBitmap overload is counted,
			// and the real draw still happens.
			Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)) {
				@Override
				public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
					sprites[counted]++;
					super.drawBitmap(bitmap, left, top, paint);
				}
			};
			// Drawing straight onto the canvas limits the count to one frame per level.
			test.drawFrame(canvas, level, 0);
		}
		// The counts must strictly increase, so each level draws more sprites than the one before.
		assertTrue(sprites[0] > 0 && sprites[1] > sprites[0] && sprites[2] > sprites[1]);
	}
}
