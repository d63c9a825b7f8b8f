/*
 * Shows total and free RAM and measures memory copy speed. onCreate reads both RAM figures in kB
 * through Util and shows them formatted. The run button calls go(), which shows a modal progress
 * dialog. On a worker thread, go() then copies one 4 MB array into another 256 times and turns the
 * elapsed time into MB/s. mUpdateResults then shows the speed on the main thread, stores all three
 * values in Util.r and dismisses the dialog.
 */
package com.evdaro.performance.ram;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.TextView;

import com.evdaro.performance.DevicePerformance;
import com.evdaro.performance.R;
import com.evdaro.performance.Util;

/**
 * Shows total and free RAM from /proc/meminfo and measures memory bandwidth by copying a buffer
 * COPIES times on a worker thread.
 */
public class RamTest extends Activity {

	static final String TYPE = "ram";
	static final int BUFFER_MB = 4;
	/**
	 * 4 MB times 256 copies means 1024 MB is copied per run.
	 */
	static final int COPIES = 256;

	final Handler mHandler = new Handler();
	ProgressDialog pd;
	TextView mTotal, mFree, mResult;
	int total, free;
	float speed;

	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			// If the dialog is gone or the activity is finishing, the speed is neither shown nor
			// stored.
			if (pd != null && pd.isShowing() && !isFinishing()) {
				mResult.setText(Util.mNumberFormat.format(speed) + " MB/s");

				Util.r.type = TYPE;
				Util.r.ramTotal = total;
				Util.r.ramFree = free;
				Util.r.ramSpeed = speed;
				pd.dismiss();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ram);

		// Black background behind the window title
		View title = getWindow().findViewById(android.R.id.title);
		if (title != null) {
			ViewParent parent = title.getParent();
			if (parent != null && parent instanceof View) {
				((View) parent).setBackgroundColor(Color.BLACK);
			}
		}

		// /proc/meminfo gives kB
		total = Util.getTotalRam();
		free = Util.getAvailableRam();
		mTotal = (TextView) findViewById(R.id.ram_total);
		// Multiplying by 1024L makes the product a long; for example, 3,000,000 kB is
		// 3,072,000,000 bytes, beyond the int range.
		mTotal.setText(Formatter.formatFileSize(this, total * 1024L));
		mFree = (TextView) findViewById(R.id.ram_free);
		mFree.setText(Formatter.formatFileSize(this, free * 1024L));
		mResult = (TextView) findViewById(R.id.ram_result);

		Button run = (Button) findViewById(R.id.calc);
		run.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				go();
			}
		});

		if (Build.VERSION.SDK_INT > 10)
			setActionBar();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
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

	private void go() {
		pd = ProgressDialog.show(this, getString(R.string.testing_title),
				getString(R.string.testing_ram), true, false);

		new Thread(new Runnable() {
			public void run() {
				// 4 x 1024 x 1024 = 4,194,304 bytes per buffer.
				byte[] src = new byte[BUFFER_MB * 1024 * 1024];
				byte[] dst = new byte[src.length];
				// One copy first, so both buffers are mapped before the timing starts.
				System.arraycopy(src, 0, dst, 0, src.length);
				long start = System.nanoTime();
				for (int i = 0; i < COPIES; i++) {
					System.arraycopy(src, 0, dst, 0, src.length);
				}
				double seconds = (System.nanoTime() - start) / 1e9;
				// Counts only the bytes written; for example, 1024 MB in 0.5 s gives 2048 MB/s.
				speed = (float) (BUFFER_MB * COPIES / seconds);
				mHandler.post(mUpdateResults);
			}
		}).start();
	}
}
