/*
 * Launches two external JavaScript benchmark pages in the browser and holds a form that packs a
 * typed-in time, confidence and score into a Results for JavascriptPostResults. On API 16 and
 * above each button starts its activity with a scale-up animation bundle from the tapped view, and
 * lower levels start it without one. onCreate hides the save button and both result tables, so the
 * form path is not reachable from the visible UI.
 */
package com.evdaro.performance.javascript;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;

import com.evdaro.performance.DevicePerformance;
import com.evdaro.performance.R;
import com.evdaro.performance.Results;

public class JavascriptTest extends Activity {
	EditText mTime;
	EditText mConfidence;
	EditText mScore;
	Button mRun;
	Button mSave;
	Button mV8;
	/**
	 * Type tag stored on Results; JavascriptPostResults passes it to Util.postData along with the
	 * fields.
	 */
	static final String TYPE = "javascript";
	/**
	 * Kept so the anonymous listeners can call the two-argument startActivity on this activity.
	 */
	final Context context = this;

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.javascript);

		View sTitle = this.getWindow().findViewById(android.R.id.title);
		if (sTitle != null) {
			ViewParent mParent = sTitle.getParent();
			View mView;
			if (mParent != null && (mParent instanceof View)) {
				mView = (View) mParent;
				mView.setBackgroundColor(Color.BLACK);
			}
		}

		// API 11 is where getActionBar becomes available.
		if (android.os.Build.VERSION.SDK_INT > 10) {
			setActionBar();
		}

		mTime = (EditText) findViewById(R.id.javascript_speed);
		mConfidence = (EditText) findViewById(R.id.javascript_confidence);
		mScore = (EditText) findViewById(R.id.javascript_score);

		mRun = (Button) findViewById(R.id.javascript_calc);
		mRun.setOnClickListener(new View.OnClickListener() {
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void onClick(View v) {
				// ActivityOptions and startActivity(Intent, Bundle) need API 16; a scale-up of
				// size 0 at offset 0,0 grows the new activity from the button's top-left corner.
				if(android.os.Build.VERSION.SDK_INT > 15){
					ActivityOptions options = ActivityOptions.makeScaleUpAnimation(v, 0, 0, 0, 0);

					Bundle bundle = options.toBundle();
			
					Intent browserIntent = new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("http://www.webkit.org/perf/sunspider-0.9.1/sunspider-0.9.1/driver.html"));
					// ACTION_VIEW on an http URI is resolved by a browser; with no handler
					// installed, startActivity throws ActivityNotFoundException.
					context.startActivity(browserIntent, bundle);
				}
				else{
					Intent browserIntent = new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("http://www.webkit.org/perf/sunspider-0.9.1/sunspider-0.9.1/driver.html"));
					startActivity(browserIntent);
				}
			}
		});

		mV8 = (Button) findViewById(R.id.run_v8);
		mV8.setOnClickListener(new View.OnClickListener() {
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void onClick(View v) {
				// Same version split as the run button, pointing at the second benchmark page.
				if(android.os.Build.VERSION.SDK_INT > 15){
					ActivityOptions options = ActivityOptions.makeScaleUpAnimation(v, 0, 0, 0, 0);

					Bundle bundle = options.toBundle();
				
					Intent browserIntent = new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("http://v8.googlecode.com/svn/data/benchmarks/current/run.html"));
					context.startActivity(browserIntent, bundle);
				}
				else{
					Intent browserIntent = new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("http://v8.googlecode.com/svn/data/benchmarks/current/run.html"));
					startActivity(browserIntent);
				}
			}
		});

		mSave = (Button) findViewById(R.id.javascript_save);
		// Hidden along with both tables below, so none of the form appears until code makes them
		// visible.
		mSave.setVisibility(View.GONE);

		TableLayout mTable = (TableLayout) findViewById(R.id.javascript);
		mTable.setVisibility(View.GONE);
		TableLayout mV8Table = (TableLayout) findViewById(R.id.javascript_v8);
		mV8Table.setVisibility(View.GONE);

		mSave.setOnClickListener(new View.OnClickListener() {
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void onClick(View v) {
				// package up all of the data
				Results r = new Results();
				// Field values are copied as typed, with no validation, so they may be empty
				// strings.
				r.type = TYPE;
				r.jsTime = mTime.getText().toString();
				r.jsConfidence = mConfidence.getText().toString();
				r.jsScore = mScore.getText().toString();
				
				if(android.os.Build.VERSION.SDK_INT > 15){
					ActivityOptions options = ActivityOptions.makeScaleUpAnimation(v, 0, 0, 0, 0);

					Bundle bundle = options.toBundle();
				
					Intent i = new Intent(JavascriptTest.this,
							JavascriptPostResults.class);
					// Stored under EXTRA_RESULTS as a Serializable, matching the
					// getSerializableExtra call in JavascriptPostResults.
					i.putExtra(JavascriptPostResults.EXTRA_RESULTS, r);
					context.startActivity(i, bundle);
				}
				else{
					Intent i = new Intent(JavascriptTest.this,
							JavascriptPostResults.class);
					i.putExtra(JavascriptPostResults.EXTRA_RESULTS, r);
					startActivity(i);
				}
			}
		});

	}


	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Up goes to DevicePerformance, clearing activities above an existing instance.
		case android.R.id.home:
            Intent intent = new Intent(this, DevicePerformance.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

}
