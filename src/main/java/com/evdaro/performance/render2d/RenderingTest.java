/*
 * Measures 2D drawing speed at three loads. Each button calls go() with its level, which shows a
 * modal dialog and starts a worker thread. For TEST_TIME ms the worker draws frames into a
 * screen-sized offscreen bitmap through drawFrame and counts them. The worker then writes fps and
 * posts mUpdateResults, which shows the rate in that level's TextView, stores it in the matching
 * Util.r field and dismisses the dialog. level and fps are the state shared between go(), the
 * worker and mUpdateResults.
 */
package com.evdaro.performance.render2d;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.TextView;

import com.evdaro.performance.DevicePerformance;
import com.evdaro.performance.R;
import com.evdaro.performance.Util;

/**
 * 2D drawing test: for TEST_TIME ms a worker thread draws frames of the size of the screen, each
 * a cleared canvas with the android_apps sprite drawn many times on it, and counts them. Simple,
 * medium and heavy differ only in the number of sprites per frame.
 */
public class RenderingTest extends Activity {

	static final String TYPE = "fps2d";
	static final int SIMPLE = 0;
	static final int MEDIUM = 1;
	static final int HEAVY = 2;
	/**
	 * Sprites drawn per frame, by level
	 */
	static final int[] SPRITES = {10, 100, 1000};
	static final int TEST_TIME = 2000;

	final Handler mHandler = new Handler();
	ProgressDialog pd;
	/**
	 * Indexed by SIMPLE, MEDIUM and HEAVY, which must stay 0, 1 and 2 to match SPRITES and the
	 * button order in onCreate.
	 */
	TextView[] mResults = new TextView[3];
	Bitmap mSprite;
	/**
	 * level is set on the main thread before the worker starts; fps is written by the worker; both
	 * are read in mUpdateResults.
	 */
	int level, fps;

	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			if (pd != null && pd.isShowing() && !isFinishing()) {
				// Uses the level the test was started with to pick both the TextView and the
				// Util.r field.
				mResults[level].setText(Integer.toString(fps) + " fps");

				Util.r.type = TYPE;
				if (level == SIMPLE) {
					Util.r.simpleFps = fps;
				} else if (level == MEDIUM) {
					Util.r.mediumFps = fps;
				} else {
					// Any level other than SIMPLE or MEDIUM is stored as heavy.
					Util.r.heavyFps = fps;
				}
				pd.dismiss();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.render_2d);

		// Black background behind the window title
		View title = getWindow().findViewById(android.R.id.title);
		if (title != null) {
			ViewParent parent = title.getParent();
			if (parent != null && parent instanceof View) {
				((View) parent).setBackgroundColor(Color.BLACK);
			}
		}

		// Decoded once here and shared by every run, so decoding never falls inside the timed
		// loop.
		mSprite = BitmapFactory.decodeResource(getResources(), R.drawable.android_apps);
		mResults[SIMPLE] = (TextView) findViewById(R.id.simpleResult);
		mResults[MEDIUM] = (TextView) findViewById(R.id.mediumResult);
		mResults[HEAVY] = (TextView) findViewById(R.id.heavyResult);

		int[] buttons = {R.id.simple, R.id.medium, R.id.heavy};
		for (int i = 0; i < buttons.length; i++) {
			// A final copy of the index, so each listener keeps its own level instead of the loop
			// variable.
			final int buttonLevel = i;
			Button b = (Button) findViewById(buttons[i]);
			b.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The button's label becomes the dialog's message.
					go(buttonLevel, ((Button) v).getText());
				}
			});
		}

		if (Build.VERSION.SDK_INT > 10)
			setActionBar();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent i = new Intent(this, DevicePerformance.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void go(final int testLevel, CharSequence name) {
		level = testLevel;
		pd = ProgressDialog.show(this, getString(R.string.testing_title), name, true, false);

		new Thread(new Runnable() {
			public void run() {
				DisplayMetrics dm = getResources().getDisplayMetrics();
				// The frames go to this bitmap and are never shown, so only drawing into memory is
				// measured.
				Bitmap frame = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels,
						Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(frame);
				int frames = 0;
				long start = System.currentTimeMillis();
				long elapsed;
				// The loop ends only once elapsed is at least TEST_TIME, so the division below
				// never divides by zero.
				do {
					drawFrame(canvas, testLevel, frames);
					frames++;
					elapsed = System.currentTimeMillis() - start;
				} while (elapsed < TEST_TIME);
				// Long arithmetic, truncated; for example, 250 frames in 2010 ms gives 250000 /
				// 2010 = 124 fps.
				fps = (int) (frames * 1000L / elapsed);
				mHandler.post(mUpdateResults);
			}
		}).start();
	}

	/**
	 * Clears the canvas and draws the level's sprites, each moving one pixel a frame along its own
	 * diagonal.
	 */
	void drawFrame(Canvas canvas, int testLevel, int frame) {
		canvas.drawColor(Color.BLACK);
		// The room left for a sprite's left and top edges so that it stays inside the canvas.
		int width = canvas.getWidth() - mSprite.getWidth();
		int height = canvas.getHeight() - mSprite.getHeight();
		for (int i = 0; i < SPRITES[testLevel]; i++) {
			// The factors 37 and 53 spread the sprites out, and adding frame moves each one a
			// pixel right and down per frame, wrapping at the edges; for example, sprite 2 in
			// frame 0 is drawn at (74, 106).
			canvas.drawBitmap(mSprite, (i * 37 + frame) % width, (i * 53 + frame) % height, null);
		}
	}
}
