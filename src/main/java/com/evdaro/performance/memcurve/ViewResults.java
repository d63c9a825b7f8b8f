/*
 * Shows the read and write speeds of a memory benchmark passed in through the launching intent,
 * and can post each run to a server. onCreate reads the MemResult extra, transposes its
 * run-by-step matrices, averages each step across runs and prints one line per 5% step. go()
 * builds the requests on a background thread, then returns to the UI thread through mHandler and
 * mUpdateResults, which read the shared response field and the static progress dialog.
 */
package com.evdaro.performance.memcurve;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evdaro.performance.DevicePerformance;
import com.evdaro.performance.R;
import com.evdaro.performance.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ViewResults extends Activity {

	TextView mResults;
	/**
	 * Taken from the RESULTS extra; its write_results and read_results are indexed first by run,
	 * then by step.
	 */
	MemResult memResult;
	double[][] writeResults;
	double[][] readResults;
	double[] writeAvg;
	double[] readAvg;
	TelephonyManager telephonyManager;

	/**
	 * Written by the upload thread and read by mUpdateResults on the UI thread; each post
	 * overwrites it, so only the last run's reply is shown.
	 */
	String response;
	final Handler mHandler = new Handler();
	Button mUpload;
	public static final String RESULTS = "results";
	static boolean sUploadInProgress;
	/**
	 * Static, so the dialog reference is shared by every instance of this activity.
	 */
	static ProgressDialog sProgress = null;

	/**
	 * Posted through mHandler so that the dialog and toast are touched on the UI thread; it does
	 * nothing if the dialog was cancelled or the activity is finishing.
	 */
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			if ((sProgress != null) && sProgress.isShowing() && !isFinishing()) {
				sProgress.dismiss();
				Toast.makeText(ViewResults.this.getApplicationContext(),
						response, Toast.LENGTH_SHORT).show();
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_mem_curve);

		// Paints the parent of the standard window title black, and is skipped when the window has
		// no title view.
		View titleView = getWindow().findViewById(android.R.id.title);
		if (titleView != null) {
			ViewParent parent = titleView.getParent();
			if (parent != null && (parent instanceof View)) {
				View parentView = (View) parent;
				parentView.setBackgroundColor(Color.BLACK);
			}
		}

		mResults = (TextView) findViewById(R.id.result_list);
		mUpload = (Button) findViewById(R.id.mem_upload);
		memResult = (MemResult) getIntent().getSerializableExtra(RESULTS);
		// after transposing, each row holds one percent step across all runs
		writeResults = transpose(memResult.write_results);
		readResults = transpose(memResult.read_results);
		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

		writeAvg = new double[writeResults.length];
		readAvg = new double[readResults.length];

		double sum = 0;
		for (int i = 0; i < writeResults.length; i++) {
			sum = 0;
			for (double x : writeResults[i]) {
				sum += x;

			}
			// Mean of one step over all runs: a row of {100, 200} gives 150.
			writeAvg[i] = sum / writeResults[i].length;
		}

		for (int i = 0; i < readResults.length; i++) {
			sum = 0;
			for (double x : readResults[i]) {
				sum += x;

			}
			readAvg[i] = sum / readResults[i].length;
		}

		mResults.setText("");
		for (int i = 0; i < readAvg.length; i++) {
			// Turns a step index into its label: index 0 gives 5 and index 3 gives 20.
			int cur = (i + 1) * 5;
			mResults.append(Integer.toString(cur) + "%\t"
					+ "R " + Util.mNumberFormat.format(readAvg[i]) + "MB/s "
					+ "\t" + " W "
					+ Util.mNumberFormat.format(writeAvg[i]) + "MB/s\n");
		}
		// The button starts hidden; a click on it runs go().
		mUpload.setVisibility(View.GONE);
		mUpload.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				go();
			}
		});
		// The action bar exists from API 11 on, matching the @TargetApi(11) on setActionBar.
		if (Build.VERSION.SDK_INT > 10) {
			setActionBar();
		}
	}

	@TargetApi(11)
	private void setActionBar() {
		android.app.ActionBar ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);

	}

	/**
	 * Sets the in-progress flag and shows a cancelable, indeterminate dialog before the background
	 * thread starts.
	 */
	private void go() {
		sUploadInProgress = true;
		sProgress = ProgressDialog.show(this, getString(R.string.upload_title),
				getString(R.string.upload_wait), false, true);

		Thread uploadThread = new Thread(new Runnable() {
			public void run() {
				// Sends one request per run, with that run's steps named write5, write10 and so
				// on, then read5, read10 and so on.
				for (int count = 0; count < memResult.read_results.length; count++) {

					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
							2);
					String value = Integer.toString(memResult.runId);
					nameValuePairs.add(new BasicNameValuePair("run", value));

					for (int i = 0; i < memResult.write_results[count].length; i++) {

						int cur = (i + 1) * 5;
						String name = "write" + Integer.toString(cur);
						value = Double
								.toString(memResult.write_results[count][i]);
						nameValuePairs.add(new BasicNameValuePair(name, value));
					}

					for (int i = 0; i < memResult.read_results[count].length; i++) {

						int cur = (i + 1) * 5;
						String name = "read" + Integer.toString(cur);
						value = Double
								.toString(memResult.read_results[count][i]);
						nameValuePairs.add(new BasicNameValuePair(name, value));
					}

					value = Integer.toString(memResult.memoryType);
					nameValuePairs.add(new BasicNameValuePair("memType", value));

					value = telephonyManager.getDeviceId();
					nameValuePairs.add(new BasicNameValuePair("meid", value));
					value = Build.MODEL;
					nameValuePairs.add(new BasicNameValuePair("model", value));
					value = Util.getDeviceVersion();
					nameValuePairs.add(new BasicNameValuePair("software", value));
					value = Build.MANUFACTURER;
					nameValuePairs.add(new BasicNameValuePair("vendor", value));
					value = Build.VERSION.RELEASE;
					nameValuePairs.add(new BasicNameValuePair("platform", value));

					// Integer division truncates, so 1512000 is sent as 1512.
					value = Integer.toString(Util.readCpuInfo() / 1000);
					nameValuePairs.add(new BasicNameValuePair("cpu0", value));
					// A cpu1 field is added only when more than one CPU is reported.
					if (Util.getNumCpus() > 1) {
						value = Integer.toString(Util.readCpu2Info() / 1000);
						nameValuePairs.add(new BasicNameValuePair("cpu1", value));
					}

					value = Util.getAppVersion(ViewResults.this);
					nameValuePairs.add(new BasicNameValuePair("version", value));

					response = Util.postData(nameValuePairs,
							memResult.type);

				}
				// Reached after every run has been posted; the UI callback then dismisses the
				// dialog.
				sUploadInProgress = false;
				mHandler.post(mUpdateResults);
			}
		});

		uploadThread.start();

	}

	/**
	 * Needs at least one row, because row 0 sets the column count, and rows of equal length; a 3x2
	 * input yields a 2x3 result.
	 */
	public static double[][] transpose(double[][] src) {
		int colLength = src[0].length;
		int rowLength = src.length;
		double[][] transpose = new double[colLength][rowLength];

		for (int i = 0; i < rowLength; i++) {
			for (int j = 0; j < colLength; j++) {
				transpose[j][i] = src[i][j];
			}
		}

		return transpose;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {

		// The Up button returns to DevicePerformance and clears every activity above it in the
		// back stack.
		case android.R.id.home:
			Intent intent = new Intent(this, DevicePerformance.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		default:
			ret = super.onOptionsItemSelected(item);

		}
		return ret;

	}
}
