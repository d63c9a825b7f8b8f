package com.evdaro.performance.render3d.Utility;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Shared OpenGL ES 2.0 helpers: the attribute and uniform slots of Renderable, shader source
 * loading, error checks and 4x4 matrices in OpenGL's column-major order.
 */
public class ESUtility {

	//Attribute slots
	public static final int ATTRIB_VERTEX = 0;
	public static final int ATTRIB_TEXTURE = 1;
	public static final int ATTRIB_NORMAL = 2;
	public static final int NUM_ATTRIBUTES = 3;

	//Uniform slots
	public static final int UNIFORM_PROJECTION_MATRIX = 0;
	public static final int UNIFORM_MODELVIEW_MATRIX = 1;
	public static final int UNIFORM_LIGHT_DIFFUSE = 2;
	public static final int UNIFORM_LIGHT_AMBIENT = 3;
	public static final int UNIFORM_LIGHT_POSITION = 4;
	public static final int UNIFORM_NORMAL_MATRIX = 5;
	public static final int UNIFORM_TEST_SCALE = 6;
	public static final int NUM_UNIFORMS = 7;

	/**
	 * Throws a RuntimeException naming op when GL has recorded an error; the callers catch it to
	 * fall back or stop.
	 */
	public static void checkGlError(String op) {
		int error = GLES20.glGetError();
		if (error != GLES20.GL_NO_ERROR) {
			Log.e("com.evdaro.performance.render3D", op + ": glError " + error);
			throw new RuntimeException(op + ": glError " + error);
		}
	}

	/**
	 * Returns the text of a raw resource, such as a shader source, one line after another.
	 */
	public static String readRawTextFile(Context context, int resId) {
		InputStream is = context.getResources().openRawResource(resId);
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		StringBuilder text = new StringBuilder();
		try {
			String line;
			while ((line = br.readLine()) != null) {
				text.append(line).append('\n');
			}
			br.close();
		} catch (IOException e) {
			throw new RuntimeException("Cannot read raw resource " + resId, e);
		}
		return text.toString();
	}

	public static void mat4f_CopyMatrix(float[] dst, float[] src) {
		System.arraycopy(src, 0, dst, 0, 16);
	}

	private static void loadIdentity(float[] m) {
		for (int i = 0; i < 16; i++) {
			m[i] = (i % 5 == 0) ? 1.0f : 0.0f;
		}
	}

	/**
	 * A perspective projection; fovY is the vertical field of view in radians.
	 */
	public static void mat4f_LoadPerspective(float fovY, float aspect, float zNear, float zFar, float[] m) {
		float f = 1.0f / (float) Math.tan(fovY * 0.5f);
		loadIdentity(m);
		m[0] = f / aspect;
		m[5] = f;
		m[10] = (zFar + zNear) / (zNear - zFar);
		m[11] = -1.0f;
		m[14] = 2.0f * zFar * zNear / (zNear - zFar);
		m[15] = 0.0f;
	}

	/**
	 * v holds the x, y and z of the translation.
	 */
	public static void mat4f_LoadTranslation(float[] v, float[] m) {
		loadIdentity(m);
		m[12] = v[0];
		m[13] = v[1];
		m[14] = v[2];
	}

	//Rotations about one axis, by an angle in radians
	public static void mat4f_LoadXRotation(float radians, float[] m) {
		float c = (float) Math.cos(radians), s = (float) Math.sin(radians);
		loadIdentity(m);
		m[5] = c;
		m[6] = s;
		m[9] = -s;
		m[10] = c;
	}

	public static void mat4f_LoadYRotation(float radians, float[] m) {
		float c = (float) Math.cos(radians), s = (float) Math.sin(radians);
		loadIdentity(m);
		m[0] = c;
		m[2] = -s;
		m[8] = s;
		m[10] = c;
	}

	public static void mat4f_LoadZRotation(float radians, float[] m) {
		float c = (float) Math.cos(radians), s = (float) Math.sin(radians);
		loadIdentity(m);
		m[0] = c;
		m[1] = s;
		m[4] = -s;
		m[5] = c;
	}
}
