/*
 * Checks ESUtility's matrix builders against android.opengl.Matrix and checks its raw-resource
 * reader against the bundled shader files. Robolectric runs both checks on the JVM. Each builder
 * fills a caller-supplied 16-float array in place, so the test reuses the same two arrays for
 * every comparison.
 */
package com.evdaro.performance.render3d.Utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.opengl.Matrix;

import com.evdaro.performance.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ESUtilityTest {

	@Test
	public void matricesMatchAndroidsOwn() {
		float[] mine = new float[16];
		float[] android = new float[16];
		// A field of view of 0.25π radians is the 45 degrees that perspectiveM expects, and the
		// 1e-5 tolerance absorbs trig rounding between the two implementations.
		ESUtility.mat4f_LoadPerspective(0.25f * (float) Math.PI, 0.6f, 0.1f, 100.0f, mine);
		Matrix.perspectiveM(android, 0, 45, 0.6f, 0.1f, 100.0f);
		assertArrayEquals(android, mine, 1e-5f);

		ESUtility.mat4f_LoadXRotation(0.5f, mine);
		// ESUtility takes radians while setRotateM takes degrees, so 0.5 rad is converted (about
		// 28.65°) before comparing.
		Matrix.setRotateM(android, 0, (float) Math.toDegrees(0.5), 1, 0, 0);
		assertArrayEquals(android, mine, 1e-6f);
		ESUtility.mat4f_LoadYRotation(0.5f, mine);
		Matrix.setRotateM(android, 0, (float) Math.toDegrees(0.5), 0, 1, 0);
		assertArrayEquals(android, mine, 1e-6f);
		ESUtility.mat4f_LoadZRotation(0.5f, mine);
		Matrix.setRotateM(android, 0, (float) Math.toDegrees(0.5), 0, 0, 1);
		assertArrayEquals(android, mine, 1e-6f);

		ESUtility.mat4f_LoadTranslation(new float[] {1, 2, 3}, mine);
		Matrix.setIdentityM(android, 0);
		Matrix.translateM(android, 0, 1, 2, 3);
		// Translation only places 1, 2 and 3 into an identity matrix with no trig, so a zero
		// tolerance is required.
		assertArrayEquals(android, mine, 0);

		float[] copy = new float[16];
		// The assertion shows the destination array comes first and the source second.
		ESUtility.mat4f_CopyMatrix(copy, mine);
		assertArrayEquals(mine, copy, 0);
	}

	@Test
	public void shadersAreReadFromRaw() {
		Context context = RuntimeEnvironment.getApplication();
		String vertex = ESUtility.readRawTextFile(context, R.raw.template_vertex);
		// The leading newline requires the attribute declaration to start its own line rather than
		// match inside a longer declaration.
		assertTrue(vertex.contains("\nattribute vec4 position;\n"));
		assertTrue(ESUtility.readRawTextFile(context, R.raw.cube_fragment).contains("uniform float testScale;"));
		assertTrue(ESUtility.readRawTextFile(context, R.raw.sphere_fragment).contains("uniform float testScale;"));
	}
}
