/*
 * Shows one JavaScript benchmark result next to this device's identifiers and CPU clock speeds,
 * and can post all of them to a server. onCreate reads the Results extra and fills the views, then
 * starts a worker thread for CPU data that hands back to the main thread through mHandler and
 * mRefreshCpu. go() shows a progress dialog, builds form fields and calls Util.postData on its own
 * thread, then posts mUpdateResults to dismiss the dialog and toast the reply. Worker threads
 * write cpuSpeed, cpuSpeed1, mCpus and response, and the main thread reads them only after the
 * matching post.
 */
package com.evdaro.performance.javascript;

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

public class JavascriptPostResults extends Activity {

	/**
	 * Key under which the caller stores a serializable Results; onCreate reads it back with the
	 * same key.
	 */
	public static final String EXTRA_RESULTS = "result";
	
	/**
	 * Bound to the thread that constructs the activity, the main thread, so runnables posted from
	 * worker threads may touch views.
	 */
	final Handler mHandler = new Handler();
	
	/**
	 * Static, so it is shared across instances; mUpdateResults dismisses it only while it is still
	 * showing and the activity is not finishing.
	 */
	static ProgressDialog sProgress = null;
	
	/**
	 * True from the start of go() until Util.postData returns.
	 */
	static boolean sUploadInProgress;
	
	Results mResult;
	TextView mMeid;
	TextView mPhoneModel;
	TextView mPhoneSw;
	TextView mVendor;
	TextView mCpu;
	TextView mCpu1;
	TextView speedT;
	TextView speed1T;
	TextView jsTime;
	TextView jsConfidence;
	TextView jsScore;
	/**
	 * Reply from Util.postData, written on the upload thread and shown by mUpdateResults.
	 */
	String response;
	/**
	 * CPU clocks in MHz; 0 is displayed as IDLE, and cpuSpeed1 stays 0 when there is one CPU.
	 */
	int cpuSpeed1;
	int cpuSpeed;
	int mCpus;
	TelephonyManager telephonyManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.javascript_upload);

		// Paints the parent of the platform title view black; windows without that view get null
		// here and are left unchanged.
		View sTitle = this.getWindow().findViewById(android.R.id.title);
	    if (sTitle != null) {
	        ViewParent mParent = sTitle. getParent();
	        View mView;
	        if (mParent != null && (mParent instanceof View)) {
	            mView = (View) mParent;
	            mView.setBackgroundColor(Color.BLACK);
	        }
	    }

	    // The caller must supply Results under EXTRA_RESULTS, because the result fields below are
	    // read without a null check.
	    mResult = (Results) getIntent().getSerializableExtra(EXTRA_RESULTS);

		mMeid = (TextView) findViewById(R.id.upload_meid);
		mVendor = (TextView) findViewById(R.id.upload_vendor);
		mPhoneModel = (TextView) findViewById(R.id.upload_phone);
		mPhoneSw = (TextView) findViewById(R.id.upload_phone_sw);
		mCpu = (TextView) findViewById(R.id.upload_cpu);
		mCpu1 = (TextView) findViewById(R.id.upload_cpu1);
		speedT = (TextView) findViewById(R.id.cpu_freq_title);
		speed1T = (TextView) findViewById(R.id.cpu1_freq_title);
		jsTime = (TextView) findViewById(R.id.upload_javascript_time);
		jsConfidence = (TextView) findViewById(R.id.upload_javascript_confidence);
		jsScore = (TextView) findViewById(R.id.upload_javascript_score);
		
		// Returns before the CPU values exist; mRefreshCpu fills those views later.
		getCpuInfo();
		jsTime.setText(mResult.jsTime + " ms");
		jsConfidence.setText("+/- " + mResult.jsConfidence + " %");
		jsScore.setText(mResult.jsScore);
		
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		mMeid.setText(telephonyManager.getDeviceId());
		mVendor.setText(Build.MANUFACTURER);
		mPhoneModel.setText(Build.MODEL);
		mPhoneSw.setText(Util.getDeviceVersion());
		
		Button mSave = (Button) findViewById(R.id.javascript_upload_save);
		mSave.setVisibility(View.GONE);
		
        mSave.setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {	
	    		//Upload the results
	    		go();
	    	}
        });
        
        // API 11 is the first level with an action bar, which is why setActionBar is annotated for
        // Honeycomb.
        if (android.os.Build.VERSION.SDK_INT > 10) {
        	setActionBar();
        }
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setActionBar(){
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	private void getCpuInfo(){
		new Thread(new Runnable() {
			@Override
			public void run() {				
				//Get the number of cpus
				mCpus = Util.getNumCpus();
				
				//Get cpu 0 frequency (MHz)
				cpuSpeed = Util.readCpuInfo() / 1000;
				
				//Get cpu 1 frequency (MHz)
				if (mCpus > 1) {
					cpuSpeed1 = Util.readCpu2Info() / 1000;
				}
				
				// Posted rather than run here, because views may be changed only on the main
				// thread.
				mHandler.post(mRefreshCpu);
			}
		}).start();
	}
	
	private void go() {
		sUploadInProgress = true;
		// The last argument makes the dialog cancelable; once it is cancelled, mUpdateResults
		// finds it not showing and skips the toast.
		sProgress = ProgressDialog.show(JavascriptPostResults.this,
				getString(R.string.upload_title),
				getString(R.string.upload_wait), false, true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The capacity of 2 is only a starting size; the list grows to 10 pairs, or 11 on
				// multi-CPU devices.
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("jsTime", mResult.jsTime));
				nameValuePairs.add(new BasicNameValuePair("jsConfidence", mResult.jsConfidence));
				nameValuePairs.add(new BasicNameValuePair("jsScore", mResult.jsScore));
				nameValuePairs.add(new BasicNameValuePair("meid", telephonyManager.getDeviceId()));
				nameValuePairs.add(new BasicNameValuePair("model", Build.MODEL));
				nameValuePairs.add(new BasicNameValuePair("software", Util.getDeviceVersion()));		
				nameValuePairs.add(new BasicNameValuePair("vendor", Build.MANUFACTURER));
				nameValuePairs.add(new BasicNameValuePair("platform", Build.VERSION.RELEASE));
				// CPU speeds are read again here rather than taken from the fields, so they may
				// differ from the values on screen.
				nameValuePairs.add(new BasicNameValuePair("cpu0", Integer.toString(Util.readCpuInfo() / 1000)));
				if (Util.getNumCpus() > 1)
					nameValuePairs.add(new BasicNameValuePair("cpu1", Integer.toString(Util.readCpu2Info() / 1000)));
				nameValuePairs.add(new BasicNameValuePair("version", Util.getAppVersion(JavascriptPostResults.this)));
					
				response = Util.postData(nameValuePairs,mResult.type);
				sUploadInProgress = false;
				// Result display goes through the handler for the same main-thread reason as
				// mRefreshCpu.
				mHandler.post(mUpdateResults);
			}
		}).start();
	}
	
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			if (sProgress != null && sProgress.isShowing() && !isFinishing()) {
				sProgress.dismiss();
				Toast.makeText(getApplicationContext(),response, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	final Runnable mRefreshCpu = new Runnable() {
		public void run() {
			if (!isFinishing()) {
				// A reading of 0 is shown as IDLE rather than 0 MHz.
				if (cpuSpeed == 0){
					mCpu.setText("IDLE");
				}else{
					mCpu.setText(Integer.toString(cpuSpeed) + " MHz");
				}
		
				// With two or more CPUs the first title is relabelled for CPU 0, and the second
				// row, hidden until now, is revealed.
				if (mCpus > 1) {
					speedT.setText(getString(R.string.cpu0_freq));
					if (cpuSpeed1 == 0){
						mCpu1.setText("IDLE");
					}else{
						mCpu1.setText(Integer.toString(cpuSpeed1) + " MHz");
					}
					mCpu1.setVisibility(View.VISIBLE);
					speed1T.setVisibility(View.VISIBLE);
				}
			}
		}
	};
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        // Up navigation returns to DevicePerformance; FLAG_ACTIVITY_CLEAR_TOP reuses an
	        // existing instance and finishes the activities above it.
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
