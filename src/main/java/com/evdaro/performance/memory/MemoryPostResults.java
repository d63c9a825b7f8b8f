/*
 * Shows a memory benchmark result, taken from the launching intent, together with device and CPU
 * details, and can post it as form fields. onCreate fills the read and write averages according to
 * the result's memory type. It starts a worker thread that reads CPU counts and speeds; the worker
 * posts mRefreshCpu to the main-thread handler, which fills the CPU rows. go() shows a shared
 * progress dialog and, on another worker thread, posts one set of fields for each read sample. It
 * then posts mUpdateResults, which closes the dialog and toasts the last server reply.
 */
package com.evdaro.performance.memory;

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
import android.text.format.Formatter;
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

public class MemoryPostResults extends Activity {

	/**
	 * Created while the activity is constructed on the main thread, so runnables posted from
	 * worker threads run there and may touch views.
	 */
	final Handler mHandler = new Handler();

	/**
	 * Static, so the dialog and the flag are shared by every instance of this activity; go() sets
	 * both, and the upload thread clears the flag when it ends.
	 */
	static ProgressDialog sProgress = null;
	static boolean sUploadInProgress;

	/**
	 * Reply from the latest Util.postData call, written on the upload thread and read by
	 * mUpdateResults only after the handler post.
	 */
	String response;
	Results mResult;
	public static final String EXTRA_RESULTS = "result";
	TextView mMeid, mPhoneSw, mPhoneModel, mVendor, mCpu, mCpu1, mWriteAvg, mReadAvg, mPath, mPathLabel;
	TextView speedT, speed1T;
	TelephonyManager telephonyManager;
	/**
	 * Written by the getCpuInfo worker and read in mRefreshCpu; cpuSpeed1 stays 0 when only one
	 * CPU is reported.
	 */
	int cpuSpeed, cpuSpeed1, mCpus;
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.memory_upload);
		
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
        // The caller must supply a Results under EXTRA_RESULTS, since the branches below
        // dereference mResult with no null check.
        mResult = (Results) intent.getSerializableExtra(EXTRA_RESULTS);
        
        // set views
        mMeid = (TextView) findViewById(R.id.upload_meid);
        mVendor = (TextView) findViewById(R.id.upload_vendor);
        mPhoneModel = (TextView) findViewById(R.id.upload_phone);
        mPhoneSw = (TextView) findViewById(R.id.upload_phone_sw);
        mCpu = (TextView) findViewById(R.id.upload_cpu);
        mCpu1 = (TextView) findViewById(R.id.upload_cpu1);
        speedT = (TextView) findViewById(R.id.cpu_freq_title);
        speed1T = (TextView) findViewById(R.id.cpu1_freq_title);
        mWriteAvg = (TextView) findViewById(R.id.upload_write_avg);
        mReadAvg = (TextView) findViewById(R.id.upload_read_avg);
		mPath = (TextView) findViewById(R.id.upload_location);
		mPathLabel = (TextView) findViewById(R.id.location_label);
        
        // 0 = internal memory, 2 = custom path, otherwise SD card
        if(mResult.memoryType == Util.INTERNAL_MEMORY){
			mWriteAvg.setText(Util.mNumberFormat.format(mResult.intWriteAvg) + " MB/s");
			mReadAvg.setText(Util.mNumberFormat.format(mResult.intReadAvg) + " MB/s");			
		}else if(mResult.memoryType == Util.CUSTOM_LOCATION){
			mWriteAvg.setText(Util.mNumberFormat.format(mResult.custWriteAvg) + " MB/s");
			mReadAvg.setText(Util.mNumberFormat.format(mResult.custReadAvg) + " MB/s");
			// The path row is shown only for a custom path.
			mPathLabel.setVisibility(View.VISIBLE);
			mPath.setVisibility(View.VISIBLE);
			mPath.setText(mResult.customPath);
		}else{
			mWriteAvg.setText(Util.mNumberFormat.format(mResult.sdWriteAvg) + " MB/s");
			mReadAvg.setText(Util.mNumberFormat.format(mResult.sdReadAvg) + " MB/s");	
		}
        
        // Runs in the background, so the CPU rows stay empty until mRefreshCpu runs on the main
        // thread.
        getCpuInfo();
        
        // get device info
		telephonyManager = (TelephonyManager)
                getSystemService(Context.TELEPHONY_SERVICE);
		
		mMeid.setText(telephonyManager.getDeviceId());
		mVendor.setText(android.os.Build.MANUFACTURER);
		mPhoneModel.setText(android.os.Build.MODEL);
		mPhoneSw.setText(Util.getDeviceVersion());
        
        // setup save button listener
        Button mSave = (Button) findViewById(R.id.memory_upload_save);	
        // The button starts hidden; the listener is still attached, so go() runs only if the
        // button is later made visible.
        mSave.setVisibility(View.GONE);
        mSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				go();				
			}
		});
        // Only API levels above GINGERBREAD_MR1 (Honeycomb and later) reach setActionBar, which
        // matches its @TargetApi and the availability of getActionBar.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
        	setActionBar();
        }
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setActionBar() {
		final ActionBar bar = getActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean success = true;
    	Intent intent;
    	switch (item.getItemId()) {
    	// The up button returns to DevicePerformance; CLEAR_TOP removes the activities above an
    	// existing instance of it instead of stacking a new one. The case then returns true as
    	// handled.
    	case android.R.id.home:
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
				// Divided by 1000 for the MHz label, for example a reading of 1200000 becomes
				// 1200; integer division drops any remainder.
				cpuSpeed = Util.readCpuInfo() / 1000;
				if (mCpus > 1) {
					cpuSpeed1 = Util.readCpu2Info() / 1000;
					
				}
				// The fields were written on this worker thread, and the post hands the view
				// updates to the main thread.
				mHandler.post(mRefreshCpu);
			}
		});
		t.start();
	}

	final Runnable mRefreshCpu = new Runnable() {
		public void run() {	
			if(!isFinishing()) {
				// A zero reading is shown as IDLE rather than as 0 MHz.
				if (cpuSpeed == 0) {
					mCpu.setText("IDLE");
				} else {
					mCpu.setText(Integer.toString(cpuSpeed) + " MHz");
				}
				
				if(mCpus > 1) {
					// With more than one CPU, the first title is relabelled and the second CPU's
					// row is revealed.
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
	
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			// Shows nothing if the user cancelled the dialog, because the dialog is cancelable and
			// isShowing is then false, or if the activity is finishing.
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
				// Sends one request for each index of the read list, so the write list needs at
				// least as many entries. Each request overwrites response, so only the last reply
				// is toasted. With an empty read list nothing is posted.
				for(int i = 0; i < mResult.read.size(); i++){
					
					// The 2 is only an initial capacity; the list grows to hold all the pairs
					// added below.
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
					nameValuePairs.add(new BasicNameValuePair("read", Double.toString(mResult.read.get(i))));
			        nameValuePairs.add(new BasicNameValuePair("write", Double.toString(mResult.write.get(i))));		        
			        nameValuePairs.add(new BasicNameValuePair("custom", mResult.customPath));
			        // Sizes are sent as Formatter's human-readable strings, not raw byte counts.
			        nameValuePairs.add(new BasicNameValuePair("freeStorage", Formatter.formatFileSize(MemoryPostResults.this, mResult.freeMemory)));
			        nameValuePairs.add(new BasicNameValuePair("totalStorage", Formatter.formatFileSize(MemoryPostResults.this, mResult.totalMemory)));		        
			        nameValuePairs.add(new BasicNameValuePair("memory", Integer.toString(mResult.memoryType)));
			        nameValuePairs.add(new BasicNameValuePair("fileSize", mResult.fileSize));

					nameValuePairs.add(new BasicNameValuePair("meid", telephonyManager.getDeviceId()));
			        nameValuePairs.add(new BasicNameValuePair("model", android.os.Build.MODEL));
				    nameValuePairs.add(new BasicNameValuePair("software", Util.getDeviceVersion()));
				    nameValuePairs.add(new BasicNameValuePair("vendor", android.os.Build.MANUFACTURER));
				    nameValuePairs.add(new BasicNameValuePair("platform", android.os.Build.VERSION.RELEASE));
				    // CPU speeds are read again at upload time rather than taken from the cached
				    // fields.
				    nameValuePairs.add(new BasicNameValuePair("cpu0", Integer.toString(Util.readCpuInfo() / 1000)));
				    if (Util.getNumCpus() > 1)
				    	nameValuePairs.add(new BasicNameValuePair("cpu1", Integer.toString(Util.readCpu2Info() / 1000)));
			        nameValuePairs.add(new BasicNameValuePair("version", Util.getAppVersion(MemoryPostResults.this)));
				    
				    response = Util.postData(nameValuePairs, mResult.type);
				}
				sUploadInProgress = false;
				mHandler.post(mUpdateResults);
			}

		});
    	t.start();
	}
	
}
