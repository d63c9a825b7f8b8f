/*
 * Runs a heat stress test that keeps the CPU busy with spin and memory-copy threads while logging
 * battery temperature once per broadcast. Start registers a battery-changed receiver, schedules a
 * one-second timer, clears stored entries and starts the worker threads. Each broadcast stores
 * temperature, load and elapsed seconds through ThermalUtil and posts a display update to the UI
 * handler. The static flag sRunning is shared by every worker loop and by recreated instances of
 * the screen; Stop clears it, cancels the timer, unregisters the receiver and copies the last
 * readings into Util.r. Export writes the stored entries to a CSV file on a background thread, and
 * Save opens ThermalPostResults with Util.r.
 */
package com.evdaro.performance.thermal;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evdaro.performance.DevicePerformance;
import com.evdaro.performance.R;
import com.evdaro.performance.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class ThermalActivity extends Activity {

	/**
	 * Created on the UI thread, so the timer, receiver and worker threads post their view updates
	 * through it rather than touching views directly.
	 */
	final Handler mHandler = new Handler();
	static final int TIMER_INT = 1000;

	/**
	 * Copied into Util.r.type and later passed to Util.postData by ThermalPostResults as the
	 * result type.
	 */
	static final String TYPE = "temp";

	Timer mTimer;

	TextView mTemp, mTime, mSysLoad, mCore, mStatus;
	ProgressBar testProgress;
	Button mRun, mStop, mExport, mSave;
	double temperature, sysLoad;
	int charging;
	/**
	 * Static so a screen rebuilt after rotation sees a run still in progress; volatile so the
	 * worker loops see the write made by Stop or onPause.
	 */
	static volatile boolean sRunning;
	/**
	 * Seconds elapsed in the current run, advanced by TimerMethod and stored with each temperature
	 * entry.
	 */
	int count;
	String response;

	final Runnable mPostTemp = new Runnable() {
		public void run() {
			if (!isFinishing())
				mTemp.setText(Double.toString(temperature)
						+ " \u2103");
		}
	};

	final Runnable mSaveResults = new Runnable() {
		public void run() {
			if (!isFinishing())
				Toast.makeText(ThermalActivity.this, response,
						Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Runs on the UI thread once per timer tick, showing the elapsed seconds formatted by
	 * ThermalUtil and a fresh load average.
	 */
	final Runnable timerTick = new Runnable() {
		public void run() {
			mTime.setText(ThermalUtil.convertSeconds(count));
			mSysLoad.setText(Double.toString(Util.getLoadAvg()));
		}
	};

	static final String FILE = "Thermal";

	final BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The battery reports tenths of a degree Celsius, so a value of 345 becomes 34.5.
			temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE,
					0) / 10.0;
			// Zero when unplugged; otherwise the plug type reported by BatteryManager.
			charging = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
			// Each battery broadcast adds one row, pairing the temperature with the most recent
			// sampled load and the current second count.
			ThermalUtil.insertEntry(context, temperature, sysLoad, count);
			mHandler.post(mPostTemp);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.thermal);

		// change the window title bar color to black
		View titleView = getWindow().findViewById(android.R.id.title);
		if (titleView != null) {
			ViewParent parent = titleView.getParent();
			if (parent != null && (parent instanceof View)) {
				View parentView = (View) parent;
				parentView.setBackgroundColor(Color.BLACK);
			}
		}

		Util.r.type = TYPE;

		mTemp = (TextView) findViewById(R.id.temperature);
		mTime = (TextView) findViewById(R.id.time);
		mSysLoad = (TextView) findViewById(R.id.sys_load);
		mCore = (TextView) findViewById(R.id.cores);
		testProgress = (ProgressBar) findViewById(R.id.load_running);
		mStatus = (TextView) findViewById(R.id.status);

		mTimer = new Timer();
		
		mCore.setText(Integer.toString(Util.getNumCpus()));
		mSysLoad.setText(Double.toString(Util.getLoadAvg()));

		mRun = (Button) findViewById(R.id.calc);
		mRun.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignores repeated taps while a run is active, so no second receiver or extra
				// worker threads are added.
				if (!sRunning) {
					count = 0;
					sRunning = true;
					mRun.setEnabled(false);
					mStop.setEnabled(true);
					testProgress.setVisibility(View.VISIBLE);
					mStatus.setVisibility(View.VISIBLE);
					// ACTION_BATTERY_CHANGED is sticky, so registering delivers the current
					// battery state at once and the first reading appears without waiting for a
					// change.
					registerReceiver(mBatInfoReceiver, new IntentFilter(
							Intent.ACTION_BATTERY_CHANGED));
					// A zero delay with a 1000 ms period makes the first tick run immediately.
					mTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							TimerMethod();
						}

					}, 0, TIMER_INT);
					go();
				}
			}

		});

		mStop = (Button) findViewById(R.id.stop);
		mStop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Workers notice this only after their current iteration, so a spin thread can
				// keep running for up to about five seconds.
				sRunning = false;
				mRun.setEnabled(true);
				mStop.setEnabled(false);
				testProgress.setVisibility(View.INVISIBLE);
				mStatus.setVisibility(View.INVISIBLE);

				// A cancelled Timer cannot accept new tasks, so a fresh one is made for the next
				// run.
				mTimer.cancel();
				mTimer = new Timer();
				unregisterReceiver(mBatInfoReceiver);
				// Util.r is the shared result object that the Save button passes to
				// ThermalPostResults.
				Util.r.temperature = temperature;
				Util.r.load = sysLoad;
				Util.r.charging = charging;
			}
		});

		mExport = (Button) findViewById(R.id.export);
		mExport.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// File and database work runs off the UI thread; exportCsv reports its outcome
				// back through mSaveResults.
				new Thread(new Runnable() {

					@Override
					public void run() {
						exportCsv();
					}
				}).start();
			}
		});

		mSave = (Button) findViewById(R.id.save);
		mSave.setVisibility(View.GONE);
		mSave.setOnClickListener(new View.OnClickListener() {

			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void onClick(View v) {
				Intent i;
				// Versions above 15 support ActivityOptions, so the results screen scales up from
				// the clicked button.
				if (android.os.Build.VERSION.SDK_INT > 15) {
					ActivityOptions ap = ActivityOptions
							.makeScaleUpAnimation(v, 0, 0, 0, 0);
					Bundle b = ap.toBundle();
					i = new Intent(ThermalActivity.this,
							ThermalPostResults.class);
					i.putExtra(ThermalPostResults.EXTRA_RESULTS, Util.r);
					startActivity(i, b);
				} else {
					i = new Intent(ThermalActivity.this,
							ThermalPostResults.class);
					i.putExtra(ThermalPostResults.EXTRA_RESULTS, Util.r);
					startActivity(i);
				}
			}
		});

		// Reflects a run started by an earlier instance of this screen, since sRunning is static.
		if (sRunning) {
			mStatus.setVisibility(View.VISIBLE);
			testProgress.setVisibility(View.VISIBLE);
			mRun.setEnabled(false);
			mStop.setEnabled(true);
		} else {
			mRun.setEnabled(true);
			mStop.setEnabled(false);
		}

		if (savedInstanceState != null) {
			sRunning = savedInstanceState.getBoolean("running");
			count = savedInstanceState.getInt("count");
			temperature = savedInstanceState.getDouble("temperature");
			mTemp.setText(Double.toString(temperature) + " \u2103");
			// Re-registers the receiver and restarts the timer on this instance to take over the
			// run; onDestroy of the previous instance released its own.
			if (sRunning) {
				testProgress.setVisibility(View.VISIBLE);
				mStatus.setVisibility(View.VISIBLE);
				mRun.setEnabled(false);
				mStop.setEnabled(true);
				registerReceiver(mBatInfoReceiver, new IntentFilter(
						Intent.ACTION_BATTERY_CHANGED));
				mTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						TimerMethod();
					}

				}, 0, TIMER_INT);
			} else {
				mRun.setEnabled(true);
				mStop.setEnabled(false);
			}

		}
		
		// The action bar exists only from API 11, so older versions skip the up button.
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
            // CLEAR_TOP removes the activities above the existing main screen instead of stacking
            // a new copy on top.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

	/**
	 * Clears the previous run's entries, then starts one spin thread and one memory-copy thread,
	 * plus a second pair when more than one core is reported. All of them loop until sRunning is
	 * cleared.
	 */
	private void go() {

		int cores = Util.getNumCpus();

		ThermalUtil.removeAllEntries(this);

		new Thread(new Runnable() {
			public void run() {
				while (sRunning) {
					loadCpu();
				}

			}
		}).start();

		new Thread(new Runnable() {
			public void run() {
				while (sRunning) {
					runCalc(128);
				}
			}
		}).start();

		if (cores > 1) {
			new Thread(new Runnable() {
				public void run() {
					while (sRunning) {
						loadCpu();
					}

				}
			}).start();

			new Thread(new Runnable() {
				public void run() {
					while (sRunning) {
						runCalc(128);
					}
				}
			}).start();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt("count", count);
		outState.putBoolean("running", sRunning);
		outState.putDouble("temperature", temperature);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only a finishing screen stops the test; a pause caused by rotation or another app leaves
		// the run going.
		if (isFinishing()) {
			Log.d(Util.TAG, "finishing");

			testProgress.setVisibility(View.INVISIBLE);
			mStatus.setVisibility(View.INVISIBLE);

			if (sRunning) {
				sRunning = false;
				mTimer.cancel();
				unregisterReceiver(mBatInfoReceiver);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A run left going by a recreated screen continues with the new instance's timer and
		// receiver, so this instance's are released.
		mTimer.cancel();
		if (sRunning && !isFinishing()) {
			unregisterReceiver(mBatInfoReceiver);
		}
	}

	/**
	 * Runs on the Timer thread, sampling the load average only on even counts (0, 2, 4, …), so the
	 * stored load changes every two seconds.
	 */
	private void TimerMethod() {

		if (count % 2 == 0) {
			sysLoad = Util.getLoadAvg();
		}

		count++;
		// The text views are updated on the UI thread through the handler.
		mHandler.post(timerTick);

	}

	private void loadCpu() {

		// 1000 spins of 5 ms keep one core busy for about five seconds per call.
		for (int i = 0; i < 1000; i++) {
			// Burn ~5ms of full CPU usage
			spin(5);
		}
	}

	/**
	 * Busy-waits on System.nanoTime instead of sleeping, so the thread stays busy for the whole
	 * interval.
	 */
	private static void spin(int milliseconds) {
		long sleepTime = milliseconds * 1000000L; // convert to nanoseconds
		long startTime = System.nanoTime();
		while ((System.nanoTime() - startTime) < sleepTime) {
		}
	}

	private void runCalc(int times) {

		try {
			// 5 MiB of bytes is 1,310,720 floats per array at four bytes each, about 10 MiB for
			// both arrays, and 128 copies move about 640 MiB per call.
			int sz = 1024 * 1024 * 5;
			int sz_f = sz / 4;
			float ptr1[] = new float[sz_f];
			float ptr2[] = new float[sz_f];
			int i;
			for (i = 0; i < sz_f; i++) {
				ptr1[i] = (float) (i + 1) / 3.14f;
			}
			for (i = 0; i < times; i++) {
				System.arraycopy(ptr1, 0, ptr2, 0, ptr1.length);
			}

		} catch (OutOfMemoryError oom) {
			Log.e(Util.TAG, "Not enough memory", oom);
		}
	}

	private void exportCsv() {
		String state = Environment.getExternalStorageState();

		// Without mounted external storage nothing is written, and only a message is shown.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			StringBuffer sb = new StringBuffer();
			sb.append("Temperature C,Time sec,CPU Load\n");

			try {
				// Creates a new file in the sdcard folder.
				String dateStamp = ThermalUtil.getDateStamp();
				// The file name is "Thermal" followed by the date stamp and ".csv", placed in the
				// root of external storage.
				String filename = FILE + dateStamp + ".csv";
				String root = Environment.getExternalStorageDirectory()
						.toString();
				File csvFile = new File(root, filename);

				// Creates a new fileOutputStream to write the bytes to the file
				// created.
				csvFile.createNewFile();
				FileOutputStream fileOutput = new FileOutputStream(csvFile);

				Cursor mData = ThermalUtil.getAllEntries(this);

				// Each row becomes one CSV line of temperature, elapsed seconds and load, matching
				// the header written above.
				Log.d(Util.TAG, "number of rows " + mData.getCount());
				
				do {

					if (mData.getCount() > 0) {
						String temp = mData.getString(mData
								.getColumnIndex("temp"));

						sb.append(temp + ",");
						String time = mData.getString(mData
								.getColumnIndex("time"));
						sb.append(time + ",");
						String load = mData.getString(mData
								.getColumnIndex("load"));
						sb.append(load + "\n");

						Log.d(Util.TAG, "temp " + temp);
					}

				} while (mData.moveToNext());

				// The whole buffer is written in one call after every row has been read.
				fileOutput.write(sb.toString().getBytes());
				fileOutput.close();
				response = filename + " saved to SD Card.  "
						+ mData.getCount() + " rows saved.";
				mData.close();
			} catch (IOException e) {
				Log.e(Util.TAG, "Unable to write to file", e);
				response = "Unable to write to file";
			}
		} else {
			response = "SD card is not mounted.";
		}

		// Posted after each of the three outcomes, so the user sees the saved, error or
		// not-mounted message as a toast.
		mHandler.post(mSaveResults);

	}
}
