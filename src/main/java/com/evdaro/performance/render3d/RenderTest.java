/*
 * Start screen for the 3D frame-rate test. A SeekBar sets scale, which is passed as the testScale
 * extra to OpenGL_Activity; that activity records one fps value per run in its static results
 * array and counts frames. Each time this screen resumes, postResults reads those statics,
 * computes minimum, maximum, average and a score, and stores them in the shared Util.r. onResume
 * then shows either those values or no-data text. The upload button is hidden; its handler would
 * pass Util.r to Render3dPostResults.
 */
package com.evdaro.performance.render3d;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.evdaro.performance.DevicePerformance;
import com.evdaro.performance.R;
import com.evdaro.performance.Util;

public class RenderTest extends Activity
{

	/**
	 * Stored in Util.r.type, which Render3dPostResults passes to Util.postData.
	 */
	static final String TYPE = "fps3d";
	TextView maxFps, avgFps, minFps, score, scaleLabel, frames;
	Button runTest, uploadResults;
	/**
	 * Starts at 1 and is then overwritten by the SeekBar progress value, without any offset.
	 */
	int scale = 1;
	SeekBar testScale;


	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.render_3d);

		View title = getWindow().findViewById(android.R.id.title);
		if (title != null)
		{
			ViewParent parent = title.getParent();
			if (parent != null && (parent instanceof View))
			{
				View parentView = (View) parent;
				parentView.setBackgroundColor(Color.BLACK);
			}
		}
		runTest = (Button) findViewById(R.id.render);
		maxFps = (TextView) findViewById(R.id.max_fps);
		avgFps = (TextView) findViewById(R.id.avg_fps);
		minFps = (TextView) findViewById(R.id.min_fps);
		frames = (TextView) findViewById(R.id.total_frames);
		scaleLabel = (TextView) findViewById(R.id.scale_label);
		scaleLabel.setText(getString(R.string.scale_label) + " " + scale);
		score = (TextView) findViewById(R.id.score);
		uploadResults = (Button) findViewById(R.id.uploadResults);

		testScale = (SeekBar) findViewById(R.id.test_scale);
		testScale.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
		{

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				scale = progress;
				scaleLabel.setText(getString(R.string.scale_label) + " " + progress);
			}
		});

		uploadResults.setVisibility(View.GONE);

		runTest.setOnClickListener(new OnClickListener()
		{
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void onClick(View v)
			{
				// SDK_INT above 15 means API 16 or later, where startActivity accepts an options
				// Bundle. A zero-size scale-up starts the animation from the button's top-left
				// corner.
				if (Build.VERSION.SDK_INT > 15)
				{
					ActivityOptions ap = ActivityOptions.makeScaleUpAnimation(v, 0, 0, 0, 0);
					Bundle b = ap.toBundle();

					Intent i = new Intent(RenderTest.this, OpenGL_Activity.class);
					i.putExtra("testScale", scale);
					startActivity(i, b);
				}
				else
				{
					Intent i = new Intent(RenderTest.this, OpenGL_Activity.class);
					i.putExtra("testScale", scale);
					startActivity(i);

				}
			}
		});

		uploadResults.setOnClickListener(new OnClickListener()
		{
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void onClick(View v)
			{
				if (Build.VERSION.SDK_INT > 15)
				{
					ActivityOptions ap = ActivityOptions.makeScaleUpAnimation(v, 0, 0, 0, 0);
					Bundle b = ap.toBundle();
					Intent i = new Intent(RenderTest.this, Render3dPostResults.class);
					// Util.r is passed as a serializable extra and read back with
					// getSerializableExtra.
					i.putExtra(Render3dPostResults.EXTRA_RESULTS, Util.r);
					startActivity(i, b);
				}
				else
				{
					Intent i = new Intent(RenderTest.this, Render3dPostResults.class);
					i.putExtra(Render3dPostResults.EXTRA_RESULTS, Util.r);
					startActivity(i);

				}

			}
		});
	    if (Build.VERSION.SDK_INT > 10)
			setActionBar();
	}
	
	 @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setActionBar()
	 {
	   getActionBar().setDisplayHomeAsUpEnabled(true);
	 }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    switch (item.getItemId())
	    {
	    // Respond to the action bar's Up/Home button
	    case android.R.id.home:
	        Intent upIntent = new Intent(this, DevicePerformance.class);
	        upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(upIntent);
	        return true;
	    }
	    return super.onOptionsItemSelected(item);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private void postResults()
	{
		// minFPS starts at Float.MAX_VALUE, so the first sample always replaces it.
		float finalFPS = 0, minFPS = Float.MAX_VALUE, maxFPS = Float.MIN_VALUE;
		// Statistics are computed only once all totalRuns samples exist. For example, 30 runs
		// summing to 1800 give an average of 60. Otherwise finalFPS stays 0, which onResume shows
		// as no data.
		if (OpenGL_Activity.curRun >= OpenGL_Activity.totalRuns)
		{
			for (int i = 0; i < OpenGL_Activity.totalRuns; i++)
			{
				finalFPS += OpenGL_Activity.results[i];
				if (OpenGL_Activity.results[i] < minFPS)
					minFPS = OpenGL_Activity.results[i];

				if (OpenGL_Activity.results[i] > maxFPS)
					maxFPS = OpenGL_Activity.results[i];
			}
			finalFPS /= OpenGL_Activity.totalRuns;
		}

		int width, height;
		// Below API 13, Display.getSize is unavailable, so the older width and height getters are
		// used.
		if (Build.VERSION.SDK_INT < 13)
		{
			Display display = getWindowManager().getDefaultDisplay();
			width = display.getWidth();
			height = display.getHeight();
		}
		else
		{
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			width = size.x;
			height = size.y;
		}

		int px = width * height;
		// For example, 1800 frames on a 1280x720 screen give 921600 px, so the score is 1.0 *
		// 921600 / 1000 = 921.6.
		double score = (OpenGL_Activity.frames / 1800.0) * px / 1000.0;

		Util.r.type = TYPE;
		Util.r.maxFps = maxFPS;
		Util.r.minFps = minFPS;
		Util.r.avgFps = finalFPS;
		Util.r.frames = OpenGL_Activity.frames;
		Util.r.scale = scale;
		Util.r.score = score;

	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Runs on every resume, including on first start and on return from OpenGL_Activity, so
		// the shown values always reflect the current statics.
		postResults();

		if(Util.r.avgFps == 0)
		{
			minFps.setText(R.string.no_data);
			avgFps.setText(R.string.no_data);
			maxFps.setText(R.string.no_data);
			frames.setText(R.string.no_data);
			score.setText(R.string.no_data);
		}
		else
		{
			minFps.setText(Float.toString(Util.r.minFps) + " fps");
			avgFps.setText(Util.mNumberFormat.format(Util.r.avgFps) + " fps");
			maxFps.setText(Float.toString(Util.r.maxFps) + " fps");
			frames.setText(Float.toString(Util.r.frames));
			score.setText(Util.mNumberFormat.format(Util.r.score));
		}
	}

}
