/*
 * Shows a finished thermal result received through the intent, along with device identity,
 * software version and per-core CPU frequency, and can upload them. onCreate reads the Results
 * extra and fills the views, then a background thread reads CPU frequencies and posts mRefreshCpu
 * to show them. go shows a progress dialog, builds name–value pairs on a worker thread, sends them
 * with Util.postData and posts mUpdateResults, which dismisses the dialog and shows the response.
 * The static flag and progress dialog are shared between the button handler and the upload thread.
 */
package com.evdaro.performance.thermal;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.evdaro.performance.Results;
import com.evdaro.performance.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ThermalPostResults extends Activity {

	/**
	 * Intent extra key; ThermalActivity puts Util.r under it, and onCreate reads it back as a
	 * Serializable Results.
	 */
	public static final String EXTRA_RESULTS = "result";
	Results mResult;
	String response;
	TextView mMeid, mVendor, mPhoneModel, mPhoneSw, mCpu, mCpu1, mTemp,
			mCharging, mLoad, speed1T, speedT;
	TelephonyManager telephonyManager;
	/**
	 * Set when an upload starts and cleared when Util.postData returns.
	 */
	static boolean sUploadInProgress;
	static ProgressDialog sProgress = null;
	final Handler mHandler = new Handler();
	int cpuSpeed, cpuSpeed1, mCpus;

	/**
	 * The response toast appears only while the dialog is still showing and the screen is not
	 * finishing; otherwise the response is dropped.
	 */
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			if (sProgress != null && sProgress.isShowing() && !isFinishing()) {
				sProgress.dismiss();
				Toast.makeText(getApplicationContext(), response,
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * A frequency of 0 is shown as IDLE; the second core's rows are made visible, and the first
	 * title relabeled, only when more than one CPU is reported.
	 */
	final Runnable mRefreshCpu = new Runnable() {
		public void run() {
			if (!isFinishing()) {
				if (cpuSpeed == 0) {
					mCpu.setText("IDLE");
				} else {
					mCpu.setText(Integer.toString(cpuSpeed) + " MHz");
				}

				if (mCpus > 1) {
					speedT.setText(getString(R.string.cpu0_freq));
					if (cpuSpeed1 == 0) {
						mCpu1.setText("IDLE");
					} else {
						mCpu1.setText(Integer.toString(cpuSpeed1) + " MHz");
					}
					mCpu1.setVisibility(View.VISIBLE);
					speed1T.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.thermal_upload);

		// change the window title bar color to black
		View titleView = getWindow().findViewById(android.R.id.title);
		if (titleView != null) {
			ViewParent parent = titleView.getParent();
			if (parent != null && (parent instanceof View)) {
				View parentView = (View) parent;
				parentView.setBackgroundColor(Color.BLACK);
			}
		}

		Intent i = getIntent();
		mResult = (Results) i.getSerializableExtra(EXTRA_RESULTS);

		mMeid = (TextView) findViewById(R.id.upload_meid);
		mVendor = (TextView) findViewById(R.id.upload_vendor);
		mPhoneModel = (TextView) findViewById(R.id.upload_phone);
		mPhoneSw = (TextView) findViewById(R.id.upload_phone_sw);
		mCpu = (TextView) findViewById(R.id.upload_cpu);
		mCpu1 = (TextView) findViewById(R.id.upload_cpu1);
		speedT = (TextView) findViewById(R.id.cpu_freq_title);
		speed1T = (TextView) findViewById(R.id.cpu1_freq_title);
		mTemp = (TextView) findViewById(R.id.upload_temp);
		mCharging = (TextView) findViewById(R.id.upload_charging);
		mLoad = (TextView) findViewById(R.id.upload_load);

		// Frequencies are filled in later, when the background read posts back to the handler.
		getCpuInfo();

		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		mMeid.setText(telephonyManager.getDeviceId());
		mVendor.setText(android.os.Build.MANUFACTURER);
		mPhoneModel.setText(android.os.Build.MODEL);
		mPhoneSw.setText(Util.getDeviceVersion());
		mTemp.setText(Double.toString(mResult.temperature) + " \u2103");
		mCharging.setText(Integer.toString(mResult.charging));
		mLoad.setText(Double.toString(mResult.load));

		Button mSave = (Button) findViewById(R.id.thermal_upload_save);
		mSave.setVisibility(View.GONE);
		mSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				go();

			}
		});
		if (android.os.Build.VERSION.SDK_INT > 10)
			setActionBar();
	}

	@TargetApi(11)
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

	private void getCpuInfo() {

		new Thread(new Runnable() {
			public void run() {

				mCpus = Util.getNumCpus();
				// The reading is divided by 1000 and shown with an MHz suffix, so 1200000 appears
				// as 1200.
				cpuSpeed = Util.readCpuInfo() / 1000;
				if (mCpus > 1) {
					cpuSpeed1 = Util.readCpu2Info() / 1000;

				}

				mHandler.post(mRefreshCpu);

			}
		}).start();
	}

	private void go() {

		sUploadInProgress = true;
		// The dialog can be cancelled by the user, which hides it without stopping the upload
		// thread.
		sProgress = ProgressDialog.show(this, getString(R.string.upload_title),
				getString(R.string.upload_wait), false, true);

		new Thread(new Runnable() {

			@Override
			public void run() {

				// CPU frequencies are read again here at upload time rather than reused from the
				// values on screen.
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						2);

				nameValuePairs.add(new BasicNameValuePair("temp",
						Double.toString(mResult.temperature)));

				nameValuePairs.add(new BasicNameValuePair("charging",
						Integer.toString(mResult.charging)));

				nameValuePairs.add(new BasicNameValuePair("load", Double
						.toString(mResult.load)));

				nameValuePairs.add(new BasicNameValuePair("meid",
						telephonyManager.getDeviceId()));
				nameValuePairs.add(new BasicNameValuePair("model",
						android.os.Build.MODEL));
				nameValuePairs.add(new BasicNameValuePair("software", Util
						.getDeviceVersion()));
				nameValuePairs.add(new BasicNameValuePair("vendor",
						android.os.Build.MANUFACTURER));
				nameValuePairs.add(new BasicNameValuePair("platform",
						android.os.Build.VERSION.RELEASE));
				nameValuePairs.add(new BasicNameValuePair("cpu0", Integer
						.toString(Util.readCpuInfo() / 1000)));
				// The cpu1 pair is sent only when more than one CPU is reported, matching the
				// display rule.
				if (Util.getNumCpus() > 1) {
					nameValuePairs.add(new BasicNameValuePair("cpu1", Integer
							.toString(Util.readCpu2Info() / 1000)));
				}
				nameValuePairs.add(new BasicNameValuePair("version", Util
						.getAppVersion(ThermalPostResults.this)));

				// Runs on the worker thread, so the network call stays off the UI thread; the
				// returned string becomes the toast text.
				response = Util.postData(nameValuePairs, mResult.type);
				sUploadInProgress = false;
				mHandler.post(mUpdateResults);

			}
		}).start();
	}
}
