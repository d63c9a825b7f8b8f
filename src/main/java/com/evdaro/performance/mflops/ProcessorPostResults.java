/*
 * Shows an MFLOPS benchmark result, taken from the launching intent, beside device details, CPU
 * frequencies and BogoMIPS, and can post them as form fields. onCreate writes the MFLOPS value and
 * its time at once. A worker thread reads per-CPU values and posts mRefreshCpu through the
 * main-thread handler to fill those rows. go() shows a shared progress dialog and posts a single
 * request on a background thread. It then posts mUpdateResults to dismiss the dialog and toast the
 * reply.
 */
package com.evdaro.performance.mflops;

import android.annotation.TargetApi;
import android.app.ActionBar;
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

public class ProcessorPostResults extends Activity {

	/**
	 * Bound to the main thread's looper, so mRefreshCpu and mUpdateResults run where views may be
	 * changed.
	 */
	final Handler mHandler = new Handler();

	/**
	 * Shared across instances of this activity; the upload thread resets the flag after its single
	 * post.
	 */
	static ProgressDialog sProgress = null;
	static boolean sUploadInProgress;

	/**
	 * Filled on the upload thread and read on the main thread only after mUpdateResults is posted.
	 */
	String response;
	Results mResult;
	public static final String EXTRA_RESULTS = "result";
	TextView mMeid, mPhoneSw, mPhoneModel, mVendor, mMflops, mTime, mCpu, mCpu1, mBogomips, mBogomips1;
	TextView speedT, speed1T, bogomipsT, bogomips1T;
	TelephonyManager telephonyManager;
	int cpuSpeed, cpuSpeed1, mCpus;
	/**
	 * Left at 0.0 until the worker sets them; bogoMips1 is set only when more than one CPU is
	 * reported.
	 */
	double bogoMips, bogoMips1;
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.mflops_upload);
		
		// make the title bar background black
		View decor = getWindow().findViewById(android.R.id.title);
		if (decor != null) {
			ViewParent parent = decor.getParent();
			if (parent != null && parent instanceof View) {
				((View)(parent)).setBackgroundColor(Color.BLACK);
			}
		}
		
		// get intent
        Intent intent = getIntent();
        // A missing extra leaves mResult null, and the setText calls below would then throw.
        mResult = (Results) intent.getSerializableExtra(EXTRA_RESULTS);
        
        // set views
        mMeid = (TextView) findViewById(R.id.upload_meid);
        mVendor = (TextView) findViewById(R.id.upload_vendor);
        mPhoneModel = (TextView) findViewById(R.id.upload_phone);
        mPhoneSw = (TextView) findViewById(R.id.upload_phone_sw);
        mCpu = (TextView) findViewById(R.id.upload_cpu);
        mCpu1 = (TextView) findViewById(R.id.upload_cpu1);
        mBogomips = (TextView) findViewById(R.id.upload_bogomips);
        mBogomips1 = (TextView) findViewById(R.id.upload_bogomips1);
        mMflops = (TextView) findViewById(R.id.upload_mflops);
        mTime = (TextView) findViewById(R.id.upload_time); 
        speedT = (TextView) findViewById(R.id.cpu0_freq_title);
        speed1T = (TextView) findViewById(R.id.cpu1_freq_title);
        bogomipsT = (TextView) findViewById(R.id.bogomips_title);
        bogomips1T = (TextView) findViewById(R.id.bogomips1_title);
        
        // Asynchronous, so the MFLOPS fields below are filled before the CPU rows.
        getCpuInfo();
		mMflops.setText(Double.toString(mResult.mflops));
        mTime.setText(Double.toString(mResult.mflopsTime) + " sec");  
        
        // get device info
		telephonyManager = (TelephonyManager)
                getSystemService(Context.TELEPHONY_SERVICE);
		
		mMeid.setText(telephonyManager.getDeviceId());
		mVendor.setText(android.os.Build.MANUFACTURER);
		mPhoneModel.setText(android.os.Build.MODEL);
		mPhoneSw.setText(Util.getDeviceVersion());
        
        // setup save button listener
        Button mSave = (Button) findViewById(R.id.mflops_upload_save);	
        // Hidden at start; go() runs from this listener only once the button is shown.
        mSave.setVisibility(View.GONE);
        mSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				go();				
			}
		});
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
        	setActionBar();
        }
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setActionBar() {
		final ActionBar bar = getActionBar();
		// Shows the up arrow that onOptionsItemSelected handles as android.R.id.home.
		bar.setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean success = true;
    	Intent intent;
    	switch (item.getItemId()) {
    	case android.R.id.home:
    		// Navigates up to DevicePerformance; with CLEAR_TOP an existing instance is brought
    		// forward and the activities above it are dropped.
    		intent = new Intent(this, DevicePerformance.class);
    		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		startActivity(intent);
    		break;
    	default:
    		success = super.onOptionsItemSelected(item);
    		break;
    	}
    	return success;
    }
	
	private void getCpuInfo() {
		Thread t = new Thread(new Runnable() {
			public void run() {
				mCpus = Util.getNumCpus();		
				// A frequency reading of 1500000 becomes 1500 here, the figure shown with the MHz
				// suffix.
				cpuSpeed = Util.readCpuInfo() / 1000;
				// Read on this thread along with the frequencies, so that none of these reads runs
				// on the main thread.
				bogoMips = Util.getBogoMips();
				if (mCpus > 1) {
					cpuSpeed1 = Util.readCpu2Info() / 1000;
					bogoMips1 = Util.getBogoMips2();
					
				}
				mHandler.post(mRefreshCpu);
			}
		});
		t.start();
	}

	final Runnable mRefreshCpu = new Runnable() {
		public void run() {	
			if(!isFinishing()) {
				if (cpuSpeed == 0) {
					mCpu.setText("IDLE");
				} else {
					mCpu.setText(Integer.toString(cpuSpeed) + " MHz");
				}
				
				// Zero values for either frequency or BogoMIPS are shown as IDLE.
				if (bogoMips == 0.0) {
					mBogomips.setText("IDLE");
				} else {
					mBogomips.setText(Double.toString(bogoMips));
				}

				if(mCpus > 1) {
					// Renames the first rows to per-CPU titles before the second CPU's frequency
					// and BogoMIPS rows become visible.
					speedT.setText(getString(R.string.cpu0_freq));
					bogomipsT.setText(getString(R.string.bogomips0));
					if (cpuSpeed1 == 0) {
						mCpu1.setText("IDLE");
					} else {
						mCpu1.setText(Integer.toString(cpuSpeed1) + " MHz");
					}
					if (bogoMips1 == 0.0) {
						mBogomips1.setText("IDLE");
					} else {
						mBogomips1.setText(Double.toString(bogoMips1));
					}
					mCpu1.setVisibility(View.VISIBLE);
					mBogomips1.setVisibility(View.VISIBLE);
					speed1T.setVisibility(View.VISIBLE);
					bogomips1T.setVisibility(View.VISIBLE);
				}
			}
		}
	};
	
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			// The checks skip the toast when the dialog was cancelled or the activity is
			// finishing.
			if( sProgress !=  null && sProgress.isShowing() && !isFinishing() ) {
				sProgress.dismiss();
				Toast.makeText(getApplicationContext(), response, Toast.LENGTH_SHORT).show();
			}
		}
	};

	private void go() {
		sUploadInProgress = true;
		sProgress = ProgressDialog.show( this, getString(R.string.upload_title), getString(R.string.upload_wait), false, true);
		Thread t = new Thread(new Runnable() {
			public void run() {
				
				// The initial capacity of 2 is exceeded by the pairs below, and the list simply
				// grows.
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		        nameValuePairs.add(new BasicNameValuePair("mflops", Double.toString(mResult.mflops)));		        
		        nameValuePairs.add(new BasicNameValuePair("time", Double.toString(mResult.mflopsTime)));

				nameValuePairs.add(new BasicNameValuePair("meid", telephonyManager.getDeviceId()));
		        nameValuePairs.add(new BasicNameValuePair("model", android.os.Build.MODEL));
			    nameValuePairs.add(new BasicNameValuePair("software", Util.getDeviceVersion()));
			    nameValuePairs.add(new BasicNameValuePair("vendor", android.os.Build.MANUFACTURER));
			    nameValuePairs.add(new BasicNameValuePair("platform", android.os.Build.VERSION.RELEASE));
			    // Frequencies and BogoMIPS are re-read here, so they may differ from the values on
			    // screen.
			    nameValuePairs.add(new BasicNameValuePair("cpu0", Integer.toString(Util.readCpuInfo() / 1000)));
			    nameValuePairs.add(new BasicNameValuePair("bogomips0", Double.toString(Util.getBogoMips())));
			    if (Util.getNumCpus() > 1) {
			    	nameValuePairs.add(new BasicNameValuePair("cpu1", Integer.toString(Util.readCpu2Info() / 1000)));
			    	nameValuePairs.add(new BasicNameValuePair("bogomips1", Double.toString(Util.getBogoMips2())));
			    }
		        nameValuePairs.add(new BasicNameValuePair("version", Util.getAppVersion(ProcessorPostResults.this)));
			    
				// A single request is sent; response holds its reply for the toast.
				response = Util.postData(nameValuePairs, mResult.type);
				
				sUploadInProgress = false;
				mHandler.post(mUpdateResults);
			}

		});
    	t.start();
	}
}
