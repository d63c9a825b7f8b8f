/*
 * Drives DevicePerformance through its full Robolectric lifecycle with native graphics, then reads
 * the resulting decor view twice. First it walks the view tree and prints texts depth-first. Then
 * it renders the same view into a bitmap that is written out as a PNG. setup() must run first,
 * because both steps need the views inflated, attached and laid out.
 */
package com.evdaro.performance;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric, its host here: opens DevicePerformance, prints the texts its
 * screen shows and saves a picture of the screen as target/DevicePerformance.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		DevicePerformance main = Robolectric.buildActivity(DevicePerformance.class).setup().get();
		View screen = main.getWindow().getDecorView();
		System.out.println("Screen: " + main.getTitle());
		print(screen);

		// The bitmap takes the decor view's laid-out size, and Bitmap.createBitmap rejects a zero
		// width or height, so this step depends on layout having happened in setup().
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// FileOutputStream does not create missing directories, so target must already exist. PNG
		// is lossless, so the quality of 100 is ignored.
		try (FileOutputStream out = new FileOutputStream("target/DevicePerformance.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: target/DevicePerformance.png");
	}

	static void print(View view) {
		// Returning on INVISIBLE or GONE skips the view's whole subtree, so texts inside hidden
		// containers are never printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out, and a node prints before its children, so the output follows
		// depth-first layout order.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
