/*
 * Main menu screen of the benchmark app: onCreate inflates the layout, paints the window title
 * bar's parent black, looks up nine image buttons and gives each a click listener that opens one
 * test activity. On API 16 and above each launch carries a scale-up animation that grows from the
 * tapped button, while older versions start the activity plainly. The options menu is built in
 * onCreateOptionsMenu and handled in onOptionsItemSelected, which either opens ViewResults or
 * assigns a new Results object to Util.r and shows a confirmation dialog.
 */
package com.evdaro.performance;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageButton;

import com.evdaro.performance.javascript.JavascriptTest;
import com.evdaro.performance.memcurve.MemActivity;
import com.evdaro.performance.memory.BenchmarkTesting;
import com.evdaro.performance.mflops.ProcessorPerformance;
import com.evdaro.performance.pi.CalculatePI;
import com.evdaro.performance.ram.RamTest;
import com.evdaro.performance.render2d.RenderingTest;
import com.evdaro.performance.render3d.RenderTest;
import com.evdaro.performance.thermal.ThermalActivity;

public class DevicePerformance extends Activity {
	/**
	 * Holds this activity itself so the anonymous listeners can pass it as the Intent source;
	 * because context is this, the context.startActivity and bare startActivity calls in the
	 * listeners reach the same activity.
	 */
	final Context context = this;
	/**
	 * The button fields are assigned once in onCreate; each cast assumes the layout declares that
	 * id as an ImageButton, and an id absent from the layout leaves the field null, so its
	 * setOnClickListener call below would throw.
	 */
	ImageButton m2d;
	ImageButton m3d;
	ImageButton mMemory;
	ImageButton mProc;
	ImageButton mPi;
	ImageButton mRam;
	ImageButton mJscript;
	ImageButton mMemCurve;
	ImageButton mThermal;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		// The window may have no built-in title view, for example under a no-title theme, so
		// findViewById can return null; the parent's background is set black only when the title
		// exists and its parent is a View.
		View titleView = getWindow().findViewById(android.R.id.title);
		if (titleView != null) {
		  ViewParent parent = titleView.getParent();
		  if (parent != null && (parent instanceof View)) {
		    View parentView = (View)parent;
		    parentView.setBackgroundColor(Color.BLACK);
		  }
		}
		
		m2d = (ImageButton) findViewById(R.id.fps_2d_test);
		m3d = (ImageButton) findViewById(R.id.fps_3d_test);
		mMemory = (ImageButton) findViewById(R.id.memory_test);
		mProc	= (ImageButton) findViewById(R.id.proc_test);
		mPi = (ImageButton) findViewById(R.id.pi_test);
		mRam = (ImageButton) findViewById(R.id.ram_test);
		mJscript = (ImageButton) findViewById(R.id.javascript_test);
		mMemCurve = (ImageButton) findViewById(R.id.memcurve_test);
		mThermal = (ImageButton) findViewById(R.id.thermal_test_btn);
		
		// Every listener below follows the same pattern and differs only in the target activity
		// class; the @TargetApi(16) annotation matches the SDK_INT > 15 check, so the
		// ActivityOptions calls run only on API 16 or newer.
		m2d.setOnClickListener(new View.OnClickListener() {
			@TargetApi(16)
			public void onClick(View v) {
				if (Build.VERSION.SDK_INT > 15) {
					// A start rectangle at offset 0,0 of the tapped view with width and height 0
					// makes the new activity grow out of the button's top-left corner; toBundle
					// turns the options into the extra Bundle argument of startActivity.
					ActivityOptions ap = ActivityOptions.makeScaleUpAnimation(v, 0, 0 ,0 , 0);
					Bundle b = ap.toBundle();
					Intent i = new Intent(context, RenderingTest.class);
					context.startActivity(i, b);
				} else {
					Intent i = new Intent(context, RenderingTest.class);
					startActivity(i);
				}
			}
		});
		m3d.setOnClickListener(new View.OnClickListener() {
			@TargetApi(16)
			public void onClick(View v) {
				if (Build.VERSION.SDK_INT > 15) {
					ActivityOptions ap = ActivityOptions.makeScaleUpAnimation(v, 0, 0 ,0 , 0);
					Bundle b = ap.toBundle();
					Intent i = new Intent(context, RenderTest.class);
					context.startActivity(i, b);
				} else {
					Intent i = new Intent(context, RenderTest.class);
					context.startActivity(i);
				}
			}

		});
		mMemory.setOnClickListener(new View.OnClickListener() {
			@TargetApi(16)
			public void onClick(View v) {
				if (Build.VERSION.SDK_INT > 15) {
					ActivityOptions ap = ActivityOptions.makeScaleUpAnimation(v, 0, 0 ,0 , 0);
					Bundle b = ap.toBundle();
					Intent i = new Intent(context, BenchmarkTesting.class);
					context.startActivity(i, b);
				} else {
					Intent i = new Intent(context, BenchmarkTesting.class);
					startActivity(i);
				}
			}
		});
		mProc.setOnClickListener(new View.OnClickListener() {
			@TargetApi(16)
			public void onClick(View v) {
				if (Build.VERSION.SDK_INT > 15) {
					ActivityOptions ap = ActivityOptions.makeScaleUpAnimation(v, 0, 0 ,0 , 0);
					Bundle b = ap.toBundle();
					Intent i = new Intent(context, ProcessorPerformance.class);
					context.startActivity(i, b);
				} else {
					Intent i = new Intent(context, ProcessorPerformance.class);
					startActivity(i);
				}
			}
		});
		mPi.setOnClickListener(new View.OnClickListener() {
			@TargetApi(16)
			public void onClick(View v) {
				if (Build.VERSION.SDK_INT > 15) {
					ActivityOptions ap = ActivityOptions.makeScaleUpAnimation(v, 0, 0 ,0 , 0);
					Bundle b = ap.toBundle();
					Intent i = new Intent(context, CalculatePI.class);
					context.startActivity(i, b);
				} else {
					Intent i = new Intent(context, CalculatePI.class);
					startActivity(i);
				}
			}
		});
		mRam.setOnClickListener(new View.OnClickListener() {
			@TargetApi(16)
			public void onClick(View v) {
				if (Build.VERSION.SDK_INT > 15) {
					ActivityOptions ap = ActivityOptions.makeScaleUpAnimation(v, 0, 0 ,0 , 0);
					Bundle b = ap.toBundle();
					Intent i = new Intent(context, RamTest.class);
					context.startActivity(i, b);
				} else {
					Intent i = new Intent(context, RamTest.class);
					startActivity(i);
				}
			}
		});
		mJscript.setOnClickListener(new View.OnClickListener() {
			@TargetApi(16)
			public void onClick(View v) {
				if (Build.VERSION.SDK_INT > 15) {
					ActivityOptions ap = ActivityOptions.makeScaleUpAnimation(v, 0, 0 ,0 , 0);
					Bundle b = ap.toBundle();
					Intent i = new Intent(context, JavascriptTest.class);
					context.startActivity(i, b);
				} else {
					Intent i = new Intent(context, JavascriptTest.class);
					startActivity(i);
				}
			}
		});
		mMemCurve.setOnClickListener(new View.OnClickListener() {
			@TargetApi(16)
			public void onClick(View v) {
				if (Build.VERSION.SDK_INT > 15) {
					ActivityOptions ap = ActivityOptions.makeScaleUpAnimation(v, 0, 0 ,0 , 0);
					Bundle b = ap.toBundle();
					Intent i = new Intent(context, MemActivity.class);
					context.startActivity(i, b);
				} else {
					Intent i = new Intent(context, MemActivity.class);
					startActivity(i);
				}
			}
		});
		mThermal.setOnClickListener(new View.OnClickListener() {
			@TargetApi(16)
			public void onClick(View v) {
				if (Build.VERSION.SDK_INT > 15) {
					ActivityOptions ap = ActivityOptions.makeScaleUpAnimation(v, 0, 0 ,0 , 0);
					Bundle b = ap.toBundle();
					Intent i = new Intent(context, ThermalActivity.class);
					context.startActivity(i, b);
				} else {
					Intent i = new Intent(context, ThermalActivity.class);
					startActivity(i);
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		// Returning true makes the inflated main_menu visible.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// result stays true for the two handled ids so the item is treated as consumed; any other
		// id goes to the superclass, whose return value is reported instead.
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.results:
			Intent i = new Intent(context, ViewResults.class);
			startActivity(i);
			break;
		case R.id.clear:
			// The assignment happens before the dialog is built, so it takes effect at once and
			// the dialog only confirms it; the single OK button has a null listener and just
			// dismisses.
			Util.r = new Results();
			AlertDialog d2 = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.clear))
				.setMessage(getString(R.string.clear_msg))
				.setNegativeButton(android.R.string.ok, null)
				.create();
			d2.show();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

}
