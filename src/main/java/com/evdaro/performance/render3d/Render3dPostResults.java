/*
 * Shows one benchmark result, received as a serializable Results extra, next to device details,
 * and can post both to a server. onCreate fills the text views and starts a worker thread that
 * reads CPU frequencies, then posts mRefreshCpu back to the UI thread through mHandler. go() shows
 * a static progress dialog and builds the form fields on another worker thread. It sends them with
 * Util.postData, keeps the reply in response, and posts mUpdateResults to dismiss the dialog and
 * toast the reply. The save button that calls go() is set to GONE in onCreate.
 */
package com.evdaro.performance.render3d;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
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

public class Render3dPostResults extends Activity
{
	/**
	 * Intent extra key for the Results object; RenderTest puts Util.r under it.
	 */
	public static final String EXTRA_RESULTS = "result";
	TextView mMaxFps, mAvgFps, mMinFps, mScale, mScore, mMeid, mVendor, mPhoneModel, mPhoneSw, mCpu, mCpu1, speedT, speed1T;
	Results mResult;
	TelephonyManager telephonyManager;
	int cpuSpeed, mCpus, cpuSpeed1;
	String response;
	static boolean sUploadInProgress;
	/**
	 * Static, so every instance of this activity shares one dialog reference; mUpdateResults
	 * dismisses whatever dialog is stored here.
	 */
	static ProgressDialog sProgress = null;
	/**
	 * Created on the UI thread with the activity, so posting to it from a worker thread runs the
	 * two Runnables on the UI thread.
	 */
	final Handler mHandler = new Handler();

	/**
	 * Dismisses and toasts only if the dialog is still showing and the activity is not finishing.
	 * The dialog is cancelable, so if the user cancelled it the reply is dropped without a toast.
	 */
	final Runnable mUpdateResults = new Runnable()
	{
		public void run()
		{

			if (sProgress != null && sProgress.isShowing())
			{
				if (!isFinishing())
				{
					sProgress.dismiss();
					Toast.makeText(getApplicationContext(), response, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * Values arrive already divided by 1000 and are shown as MHz, with 0 shown as IDLE. With more
	 * than one CPU, the first label switches to the cpu0 title and the second row is made visible.
	 */
	final Runnable mRefreshCpu = new Runnable()
	{
		public void run()
		{
			if (!isFinishing())
			{
				if (cpuSpeed == 0)
					mCpu.setText("IDLE");
				else
					mCpu.setText(Integer.toString(cpuSpeed) + " MHz");

				if (mCpus > 1)
				{

					speedT.setText(getString(R.string.cpu0_freq));
					if (cpuSpeed1 == 0)
						mCpu1.setText("IDLE");
					else
						mCpu1.setText(Integer.toString(cpuSpeed1) + " MHz");

					mCpu1.setVisibility(View.VISIBLE);
					speed1T.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.render_3d_upload);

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
		// Runs after the CPU views are looked up, because mRefreshCpu writes to them when the
		// worker thread posts it.
		getCpuInfo();

		mMinFps = (TextView) findViewById(R.id.upload_min_fps);
		mMaxFps = (TextView) findViewById(R.id.upload_max_fps);
		mAvgFps = (TextView) findViewById(R.id.upload_avg_fps);
		mScale = (TextView) findViewById(R.id.upload_scale);
		mScore = (TextView) findViewById(R.id.upload_score);

		// RenderTest leaves avgFps at 0 when fewer than totalRuns samples were recorded, so 0
		// means there is no result to show.
		if(mResult.avgFps == 0)
		{
			mMaxFps.setText(R.string.no_data);
			mMinFps.setText(R.string.no_data);
			mAvgFps.setText(R.string.no_data);
			mScale.setText(R.string.no_data);
			mScore.setText(R.string.no_data);	
		}
		else
		{
			mMaxFps.setText(mResult.maxFps + " fps");
			mMinFps.setText(mResult.minFps + " fps");
			mAvgFps.setText(Util.mNumberFormat.format(mResult.avgFps) + " fps");
			mScale.setText(Integer.toString(mResult.scale));
			mScore.setText(Util.mNumberFormat.format(mResult.score));		
		}
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		// The same device id is sent later as the meid field.
		mMeid.setText(telephonyManager.getDeviceId());
		mVendor.setText(Build.MANUFACTURER);
		mPhoneModel.setText(Build.MODEL);
		mPhoneSw.setText(Util.getDeviceVersion());

		final Button mSave = (Button) findViewById(R.id.render3d_upload_save);
		mSave.setVisibility(View.GONE);
		mSave.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				go();
			}
		});
	    // SDK_INT above 10 means API 11 or later, where getActionBar is available.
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
	        // CLEAR_TOP removes activities above an existing DevicePerformance instead of stacking
	        // a new copy.
	        upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(upIntent);
	        return true;
	    }
	    return super.onOptionsItemSelected(item);
	}

	private void getCpuInfo()
	{

		// Frequency reads stay off the UI thread; the fields written here are read only after
		// mRefreshCpu is posted.
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				mCpus = Util.getNumCpus();

				// A reading of 1500000 becomes 1500 here and is shown as "1500 MHz".
				cpuSpeed = Util.readCpuInfo() / 1000;
				if (mCpus > 1)
				{
					cpuSpeed1 = Util.readCpu2Info() / 1000;
				}
				mHandler.post(mRefreshCpu);

			}
		}).start();
	}

	private void go()
	{
		sUploadInProgress = true;
		// The last argument makes the dialog cancelable by the user while the upload thread keeps
		// running.
		sProgress = ProgressDialog.show(this, getString(R.string.upload_title), getString(R.string.upload_wait), false, true);

		new Thread(new Runnable()
		{
			@Override
			public void run()
			{

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

				nameValuePairs.add(new BasicNameValuePair("minFps", Float.toString(mResult.minFps)));
				nameValuePairs.add(new BasicNameValuePair("avgFps", Float.toString(mResult.avgFps)));
				nameValuePairs.add(new BasicNameValuePair("maxFps", Float.toString(mResult.maxFps)));
				nameValuePairs.add(new BasicNameValuePair("scale", Integer.toString(mResult.scale)));
				nameValuePairs.add(new BasicNameValuePair("score", Double.toString(mResult.score)));
				nameValuePairs.add(new BasicNameValuePair("meid", telephonyManager.getDeviceId()));
				nameValuePairs.add(new BasicNameValuePair("model", Build.MODEL));
				nameValuePairs.add(new BasicNameValuePair("software", Util.getDeviceVersion()));
				nameValuePairs.add(new BasicNameValuePair("vendor", Build.MANUFACTURER));
				nameValuePairs.add(new BasicNameValuePair("platform", Build.VERSION.RELEASE));
				nameValuePairs.add(new BasicNameValuePair("version", Util.getAppVersion(Render3dPostResults.this)));
				// Frequencies are read again at send time rather than reusing cpuSpeed and
				// cpuSpeed1.
				nameValuePairs.add(new BasicNameValuePair("cpu0", Integer.toString(Util.readCpuInfo() / 1000)));
				if (Util.getNumCpus() > 1)
					nameValuePairs.add(new BasicNameValuePair("cpu1", Integer.toString(Util.readCpu2Info() / 1000)));
				// mResult.type selects the result kind (RenderTest sets "fps3d"), and the returned
				// string becomes the toast text.
				response = Util.postData(nameValuePairs, mResult.type);
				sUploadInProgress = false;
				mHandler.post(mUpdateResults);
			}
		}).start();
	}

}
