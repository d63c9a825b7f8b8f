/*
 * Tests the 3D benchmark without a GPU. GL calls go to a do-nothing GL10 proxy, GLES20 errors can
 * be forced through the FailingGL shadow, and the test plays the GL thread itself by calling the
 * renderer's callbacks and moving its curTime to fake elapsed seconds. Frame-rate samples go into
 * static state on OpenGL_Activity and into Util.r, and are read back by RenderTest on resume, by
 * ViewResults and by the post screen. Other tests cover the GLES20 renderer's setup and failure
 * path, the cube's rotate, and too few or too many samples.
 */
package com.evdaro.performance.render3d;

import static com.evdaro.performance.TestUtil.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import com.evdaro.performance.R;
import com.evdaro.performance.Results;
import com.evdaro.performance.Util;
import com.evdaro.performance.ViewResults;
import com.evdaro.performance.render3d.Objects.Cube;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
public class RenderTestTest {

	/** A GL10 that does nothing: the GL thread is played by the test. */
	static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] {GL10.class}, (proxy, method, args) ->
					method.getReturnType() == int.class ? 0 : null);

	/** A GL driver that reports an error once its clean checks are used up. */
	@Implements(GLES20.class)
	public static class FailingGL {
		/**
		 * The number of calls left before errors start. The MAX_VALUE default keeps errors away
		 * unless a test lowers it, and since the field is static it must be set before the code
		 * under test runs.
		 */
		static int cleanChecks = Integer.MAX_VALUE;

		@Implementation
		protected static int glGetError() {
			// This is a post-decrement: with cleanChecks at 1, the first call sees 1 and gets
			// GL_NO_ERROR, and the second sees 0 and gets GL_OUT_OF_MEMORY.
			return cleanChecks-- > 0 ? GLES20.GL_NO_ERROR : GLES20.GL_OUT_OF_MEMORY;
		}
	}

	@Before
	public void setUp() {
		// Util.r is static, so each test starts from empty results.
		Util.r = new Results();
	}

	@Test
	public void runSamplesThirtySecondsAndShowsTheFrameRates() throws Exception {
		ActivityController<RenderTest> controller = Robolectric.buildActivity(RenderTest.class).setup();
		RenderTest test = controller.get();
		assertEquals(View.VISIBLE, test.findViewById(R.id.test_scale).getVisibility());
		((SeekBar) test.findViewById(R.id.test_scale)).setProgress(4);
		assertEquals(test.getString(R.string.scale_label) + " 4", text(test, R.id.scale_label));

		test.findViewById(R.id.render).performClick();
		Intent run = shadowOf(test).getNextStartedActivity();
		assertEquals(4, run.getIntExtra("testScale", 0));
		OpenGL_Activity gl = Robolectric.buildActivity(OpenGL_Activity.class, run).setup().get();
		// glRenderer is static, hence get(null). setAccessible lets the test read it whatever its
		// access.
		Field field = OpenGL_Activity.class.getDeclaredField("glRenderer");
		field.setAccessible(true);
		Rendering renderer = (Rendering) field.get(null);

		// Five frames in each of thirty seconds
		renderer.onSurfaceCreated(GL, null);
		renderer.onSurfaceChanged(GL, 480, 800);
		// curTime marks the start of the current second, so setting it to now makes the four
		// frames below fall inside that second.
		renderer.curTime = System.currentTimeMillis();
		for (int second = 0; second < 30; second++) {
			for (int frame = 0; frame < 4; frame++) {
				renderer.onDrawFrame(GL);
			}
			// Moving curTime back 1001 ms makes more than a second appear to have elapsed, so the
			// fifth draw closes the second with 5 frames, giving one sample of 5 fps. Thirty loops
			// give 30 samples and 150 frames.
			renderer.curTime -= 1001;
			renderer.onDrawFrame(GL);
		}
		shadowOf(Looper.getMainLooper()).idle();
		// After the thirtieth sample the GL activity finishes itself, which arrives through the
		// main looper, hence the idle before this check.
		assertTrue(gl.isFinishing());

		// Pausing and resuming makes RenderTest reread the stored samples into its texts.
		controller.pause().resume();
		// The minimum and maximum are shown with one decimal, while the average is shown as a
		// whole number.
		assertEquals("5.0 fps", text(test, R.id.min_fps));
		assertEquals("5 fps", text(test, R.id.avg_fps));
		assertEquals("5.0 fps", text(test, R.id.max_fps));
		assertEquals("150.0", text(test, R.id.total_frames));
		Point size = new Point();
		test.getWindowManager().getDefaultDisplay().getSize(size);
		// Score = total frames / 1800 × width × height / 1000. A 480 by 800 display would give 150
		// / 1800 × 384000 / 1000 = 32.
		String score = Util.mNumberFormat.format(150 / 1800.0 * size.x * size.y / 1000.0);
		assertEquals(score, text(test, R.id.score));

		ViewResults results = Robolectric.buildActivity(ViewResults.class).setup().get();
		// ViewResults shows the average with one decimal, unlike RenderTest.
		assertEquals("5.0 fps", text(results, R.id.upload_avg_fps));
		assertEquals("4", text(results, R.id.upload_scale));
		assertEquals(score, text(results, R.id.upload_score));

		Intent save = new Intent().putExtra(Render3dPostResults.EXTRA_RESULTS, Util.r);
		Render3dPostResults post = Robolectric.buildActivity(Render3dPostResults.class, save).setup().get();
		assertEquals("5.0 fps", text(post, R.id.upload_max_fps));
		assertEquals("5 fps", text(post, R.id.upload_avg_fps));
		assertEquals("4", text(post, R.id.upload_scale));
		assertEquals(score, text(post, R.id.upload_score));
	}

	@Test
	public void gles20RendererBuildsItsObjectsAndDraws() {
		OpenGL_Activity gl = Robolectric.buildActivity(OpenGL_Activity.class).setup().get();
		Rendering_GLES20 renderer = new Rendering_GLES20(null, gl, 3);
		renderer.onSurfaceCreated(GL, null);
		renderer.onSurfaceChanged(GL, 480, 800);
		assertTrue(renderer.initialized);
		// With curTime 1001 ms in the past, a single draw closes a second, so one frame is counted
		// and one sample is taken.
		renderer.curTime = System.currentTimeMillis() - 1001;
		renderer.onDrawFrame(GL);
		assertEquals(1, OpenGL_Activity.frames);
		assertEquals(1, OpenGL_Activity.curRun);
		shadowOf(Looper.getMainLooper()).idle();
		// One sample is far from the end of the run, so the activity stays open.
		assertFalse(gl.isFinishing());
	}

	@Test
	@Config(shadows = FailingGL.class)
	public void gles20RendererWhoseObjectsFailFinishesWithoutDrawingThem() {
		OpenGL_Activity gl = Robolectric.buildActivity(OpenGL_Activity.class).setup().get();
		Rendering_GLES20 renderer = new Rendering_GLES20(null, gl, 3);
		// the renderer's own check passes, the cube's first fails
		FailingGL.cleanChecks = 1;
		// With the cube's check failing, the first draw finishes the activity instead of drawing.
		// The finish arrives through the main looper, hence the idle before checking.
		renderer.onSurfaceCreated(GL, null);
		renderer.onDrawFrame(GL);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(gl.isFinishing());
	}

	@Test
	public void rotateTurnsByEachAngleOnce() {
		Cube cube = new Cube(RuntimeEnvironment.getApplication(), 0);
		float[] identity = new float[16];
		Matrix.setIdentityM(identity, 0);
		cube.loadIdentity();
		// A zero angle must leave the matrix exactly at identity.
		cube.rotate(0, 0, 0);
		assertArrayEquals(identity, cube.modelViewMatrix, 0);
		float[] quarter = new float[16];
		Matrix.setRotateM(quarter, 0, 90, 1, 0, 0);
		// Angles are in radians and the first one turns about the x axis, so π/2 must equal
		// setRotateM's 90° about (1, 0, 0), within float rounding.
		cube.rotate((float) Math.PI / 2, 0, 0);
		assertArrayEquals(quarter, cube.modelViewMatrix, 1e-6f);
	}

	@Test
	public void samplesPastThirtyAreDroppedAndTooFewShowNoData() {
		ActivityController<RenderTest> controller = Robolectric.buildActivity(RenderTest.class).setup();
		Robolectric.buildActivity(OpenGL_Activity.class).setup();
		for (int second = 0; second < 29; second++) {
			OpenGL_Activity.addFPS(60);
		}
		// 29 samples are one short of the 30 a run needs, so RenderTest shows "no data".
		controller.pause().resume();
		assertEquals("no data", text(controller.get(), R.id.avg_fps));

		OpenGL_Activity.addFPS(30);
		OpenGL_Activity.addFPS(10);
		// The 30th sample completes the run and the 31st, 10, is dropped, which is why the minimum
		// stays at 30.
		assertEquals(OpenGL_Activity.totalRuns, OpenGL_Activity.curRun);
		controller.pause().resume();
		assertEquals("30.0 fps", text(controller.get(), R.id.min_fps));
		// The average is (29 × 60 + 30) / 30 = 59.
		assertEquals("59 fps", text(controller.get(), R.id.avg_fps));
	}
}
