/*
 * Shows one screen of device details and benchmark results. onCreate binds the text views and
 * starts a background thread for the CPU facts, then fills every result field from the shared
 * Util.r, writing the no_data string where a value is zero (for the 2D frame rates also -1, and
 * where the custom path is null). The thread reads the CPU count and frequencies through Util and
 * posts mRefreshCpu to mHandler, so the CPU views are written only on the main thread.
 */
package com.evdaro.performance;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.widget.TextView;

public class ViewResults extends Activity {

	TextView mMeid, mVendor, mPhoneModel, mPhoneSw, mCpu, mCpu1, speedT, speed1T;
	TextView heavy2D, medium2D, simple2D, max3D, avg3D, min3D, scale3D, score3D;
	TextView sdReadAvg, sdWriteAvg, intReadAvg, intWriteAvg, custReadAvg, custWriteAvg, custLocation;
	TextView mflops, mflopTime, piAvg, piMax, piMin, ram, temperature, sysLoad;

	/**
	 * Written by the worker thread in getCpuInfo and read by mRefreshCpu after the post; the
	 * speeds are in MHz.
	 */
	int cpuSpeed, cpuSpeed1;
	int mCpus;

	/**
	 * Created as a field, so it is bound to the main thread that constructs the activity, and
	 * posts to it run there.
	 */
	final Handler mHandler = new Handler();
	/**
	 * Skips the update when the activity is finishing. A speed of 0 shows "IDLE"; a failed
	 * frequency read gives -1, and -1 / 1000 is 0 in integer division, so it also shows IDLE. The
	 * second row and its title are only made visible, and the first title relabelled, when more
	 * than one CPU is counted.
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
		setContentView(R.layout.all_results);

		// Paint the title bar black
		Window w = getWindow(); 
		View title = w.findViewById(android.R.id.title);
		if (title != null) {
			ViewParent titleBar = title.getParent(); 
			if (titleBar !=null && titleBar instanceof View) {
				((View)titleBar).setBackgroundColor(Color.BLACK);
			}
		}
		
		mMeid = (TextView) findViewById(R.id.upload_meid);
		mVendor = (TextView) findViewById(R.id.upload_vendor);
		mPhoneModel = (TextView) findViewById(R.id.upload_phone);
		mPhoneSw = (TextView) findViewById(R.id.upload_phone_sw);
		mCpu = (TextView) findViewById(R.id.upload_cpu);
		mCpu1 = (TextView) findViewById(R.id.upload_cpu1);
		speedT = (TextView) findViewById(R.id.cpu0_freq_title);
		speed1T = (TextView) findViewById(R.id.cpu1_freq_title);
		// Called after the four CPU views are bound, because mRefreshCpu writes to them. The
		// posted runnable only runs once onCreate has returned control to the main looper.
		getCpuInfo();

		simple2D = (TextView) findViewById(R.id.upload_simple_result);
		medium2D = (TextView) findViewById(R.id.upload_meidum_result);
		heavy2D = (TextView) findViewById(R.id.upload_heavy_result);

		max3D = (TextView) findViewById(R.id.upload_max_fps);
		avg3D = (TextView) findViewById(R.id.upload_avg_fps);
		min3D = (TextView) findViewById(R.id.upload_min_fps);
		scale3D = (TextView) findViewById(R.id.upload_scale);
		score3D = (TextView) findViewById(R.id.upload_score);

		sdReadAvg = (TextView) findViewById(R.id.upload_sd_read_avg);
		sdWriteAvg = (TextView) findViewById(R.id.upload_sd_write_avg);

		intReadAvg = (TextView) findViewById(R.id.upload_int_read_avg);
		intWriteAvg = (TextView) findViewById(R.id.upload_int_write_avg);

		custReadAvg = (TextView) findViewById(R.id.upload_cust_read_avg);
		custWriteAvg = (TextView) findViewById(R.id.upload_cust_write_avg);
		custLocation = (TextView) findViewById(R.id.upload_cust_location);

		mflops = (TextView) findViewById(R.id.upload_mflops);
		mflopTime = (TextView) findViewById(R.id.upload_time);

		piAvg = (TextView) findViewById(R.id.pi_upload_avg);
		piMax = (TextView) findViewById(R.id.pi_upload_max);
		piMin = (TextView) findViewById(R.id.pi_upload_min);

		ram = (TextView) findViewById(R.id.upload_speed);

		temperature = (TextView) findViewById(R.id.upload_temp);
		sysLoad = (TextView) findViewById(R.id.upload_load);

		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		mMeid.setText(telephonyManager.getDeviceId());
		mVendor.setText(Build.MANUFACTURER);
		mPhoneModel.setText(Build.MODEL);
		mPhoneSw.setText(Util.getDeviceVersion());

		// Either 0 or -1 in a 2D frame rate is shown as no data.
		if (Util.r.simpleFps == 0 || Util.r.simpleFps == -1) {
			simple2D.setText(R.string.no_data);
		} else {
			simple2D.setText(Integer.toString(Util.r.simpleFps) + " fps");
		}
		if (Util.r.mediumFps == 0 || Util.r.mediumFps == -1) {
			medium2D.setText(R.string.no_data);
		} else {
			medium2D.setText(Integer.toString(Util.r.mediumFps) + " fps");
		}
		if (Util.r.heavyFps == 0 || Util.r.heavyFps == -1) {
			heavy2D.setText(R.string.no_data);
		} else {
			heavy2D.setText(Integer.toString(Util.r.heavyFps) + " fps");
		}

		// A zero average frame rate blanks all five 3D fields together, even if max, min or score
		// hold values.
		if (Util.r.avgFps == 0) {
			max3D.setText(R.string.no_data);
			avg3D.setText(R.string.no_data);
			min3D.setText(R.string.no_data);
			scale3D.setText(R.string.no_data);
			score3D.setText(R.string.no_data);
		} else {
			max3D.setText(String.valueOf(Util.r.maxFps) + " fps");
			avg3D.setText(Float.toString(Util.r.avgFps) + " fps");
			min3D.setText(String.valueOf(Util.r.minFps) + " fps");
			scale3D.setText(Integer.toString(Util.r.scale));
			score3D.setText(Util.mNumberFormat.format(Util.r.score));
		}

		if (Util.r.sdReadAvg == 0) {
			sdReadAvg.setText(R.string.no_data);
		} else {
			sdReadAvg.setText(Util.mNumberFormat.format(Util.r.sdReadAvg) + " MB/s");
		}

		if (Util.r.sdWriteAvg == 0) {
			sdWriteAvg.setText(R.string.no_data);
		} else {
			sdWriteAvg.setText(Util.mNumberFormat.format(Util.r.sdWriteAvg) + " MB/s");
		}

		if (Util.r.intReadAvg == 0) {
			intReadAvg.setText(R.string.no_data);
		} else {
			intReadAvg.setText(Util.mNumberFormat.format(Util.r.intReadAvg) + " MB/s");
		}

		if (Util.r.intWriteAvg == 0) {
			intWriteAvg.setText(R.string.no_data);
		} else {
			intWriteAvg.setText(Util.mNumberFormat.format(Util.r.intWriteAvg) + " MB/s");
		}

		if (Util.r.custReadAvg == 0) {
			custReadAvg.setText(R.string.no_data);
		} else {
			custReadAvg.setText(Util.mNumberFormat.format(Util.r.custReadAvg) + " MB/s");
		}

		if (Util.r.custWriteAvg == 0) {
			custWriteAvg.setText(R.string.no_data);
		} else {
			custWriteAvg.setText(Util.mNumberFormat.format(Util.r.custWriteAvg) + " MB/s");
		}

		if (Util.r.customPath == null) {
			custLocation.setText(R.string.no_data);
		} else {
			custLocation.setText(Util.r.customPath);
		}

		// The timing is only shown alongside a non-zero MFLOPS figure.
		if (Util.r.mflops == 0) {
			mflops.setText(R.string.no_data);
			mflopTime.setText(R.string.no_data);
		} else {
			mflops.setText(Double.toString(Util.r.mflops));
			mflopTime.setText(String.valueOf(Util.r.mflopsTime) + " sec");
		}

		// A zero piAvg hides the max and min as well.
		if (Util.r.piAvg == 0) {
			piAvg.setText(R.string.no_data);
			piMax.setText(R.string.no_data);
			piMin.setText(R.string.no_data);
		} else {
			piAvg.setText(Long.toString(Util.r.piAvg) + " ms");
			piMax.setText(String.valueOf(Util.r.piMax) + " ms");
			piMin.setText(String.valueOf(Util.r.piMin) + " ms");
		}

		if (Util.r.ramSpeed == 0) {
			ram.setText(R.string.no_data);
		} else {
			ram.setText(Util.mNumberFormat.format(Util.r.ramSpeed) + " MB/s");
		}

		// A zero temperature also hides the load, so load is never shown without a temperature.
		if (Util.r.temperature == 0) {
			temperature.setText(R.string.no_data);
			sysLoad.setText(R.string.no_data);
		} else {
			temperature.setText(Double.toString(Util.r.temperature) + " \u2103");
			sysLoad.setText(Double.toString(Util.r.load));
		}
	}

	/**
	 * The Util readers start cat processes, so they run on a new thread. The second frequency is
	 * read only when the CPU count exceeds one, and each kHz value is divided by 1000 to give MHz,
	 * for example 1512000 becomes 1512.
	 */
	private void getCpuInfo() {
		new Thread(new Runnable() {
			public void run() {
				// Read number of CPUS
				mCpus = Util.getNumCpus();
				// Read the system's CPU clock frequency
				cpuSpeed = Util.readCpuInfo() / 1000;
				// Read the system's other CPU clock frequency
				if (mCpus > 1) {
					cpuSpeed1 = Util.readCpu2Info() / 1000;
				}
				mHandler.post(mRefreshCpu);
			}
		}).start();
	}
}
