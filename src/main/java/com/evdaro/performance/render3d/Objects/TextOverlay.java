package com.evdaro.performance.render3d.Objects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A line of text in the GLES 1.x scene. The text is painted into a bitmap in the given colour,
 * loaded as a texture and drawn on a quad at the current model view position.
 */
public class TextOverlay {
	// Texture size, a power of two as GLES 1.x wants
	static final int WIDTH = 256;
	static final int HEIGHT = 64;

	Bitmap mBitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
	Canvas mCanvas = new Canvas(mBitmap);
	Paint mPaint = new Paint();
	int[] mTexture = new int[1];
	String mText;
	int mColor;
	FloatBuffer mVertices;
	FloatBuffer mTexCoords;

	public TextOverlay() {
		mPaint.setAntiAlias(true);
		mPaint.setTextSize(48);
		// A quad four units wide and one high, its lower left corner at the origin
		mVertices = toBuffer(new float[] {0, 0, 0, 4, 0, 0, 0, 1, 0, 4, 1, 0});
		mTexCoords = toBuffer(new float[] {0, 1, 1, 1, 0, 0, 1, 0});
	}

	private static FloatBuffer toBuffer(float[] values) {
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values);
		buffer.position(0);
		return buffer;
	}

	/**
	 * @param color red, green, blue and alpha, each from 0 to 255
	 */
	public void draw(GL10 gl, String text, int[] color) {
		int argb = Color.argb(color[3], color[0], color[1], color[2]);
		if (mTexture[0] == 0) {
			gl.glGenTextures(1, mTexture, 0);
		}
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mTexture[0]);
		// The bitmap is painted and loaded again only when the text or its colour changes.
		if (!text.equals(mText) || argb != mColor) {
			mBitmap.eraseColor(Color.TRANSPARENT);
			mPaint.setColor(argb);
			mCanvas.drawText(text, 0, HEIGHT - 12, mPaint);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, mBitmap, 0);
			mText = text;
			mColor = argb;
		}
		// Unlit, so the text keeps its own colour
		gl.glDisable(GL10.GL_LIGHTING);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTexCoords);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnable(GL10.GL_LIGHTING);
	}
}
