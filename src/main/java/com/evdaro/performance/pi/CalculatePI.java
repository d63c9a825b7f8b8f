package com.evdaro.performance.pi;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.TextView;

import com.evdaro.performance.DevicePerformance;
import com.evdaro.performance.R;
import com.evdaro.performance.Util;

import java.util.Arrays;

/**
 * Calculates pi to DIGITS digits RUNS times on a worker thread and shows the average, longest and
 * shortest run in milliseconds.
 */
public class CalculatePI extends Activity {

	static final String TYPE = "pi";
	static final int DIGITS = 2000;
	static final int RUNS = 10;

	final Handler mHandler = new Handler();
	ProgressDialog pd;
	TextView mAvg, mMax, mMin;
	long avg, max, min;

	/**
	 * Posted by the worker when every run is done; skipped if the dialog is gone or the activity
	 * is finishing.
	 */
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			if (pd != null && pd.isShowing() && !isFinishing()) {
				mAvg.setText(Long.toString(avg) + " " + getString(R.string.ms));
				mMax.setText(Long.toString(max) + " " + getString(R.string.ms));
				mMin.setText(Long.toString(min) + " " + getString(R.string.ms));

				Util.r.type = TYPE;
				Util.r.piAvg = avg;
				Util.r.piMax = max;
				Util.r.piMin = min;
				pd.dismiss();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pi);

		// Black background behind the window title
		View title = getWindow().findViewById(android.R.id.title);
		if (title != null) {
			ViewParent parent = title.getParent();
			if (parent != null && parent instanceof View) {
				((View) parent).setBackgroundColor(Color.BLACK);
			}
		}

		mAvg = (TextView) findViewById(R.id.pi_avg);
		mMax = (TextView) findViewById(R.id.pi_max);
		mMin = (TextView) findViewById(R.id.pi_min);

		Button calc = (Button) findViewById(R.id.calc);
		calc.setOnClickListener(new View.OnClickListener() {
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
		pd = new ProgressDialog(this);
		pd.setCancelable(false);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setTitle(getString(R.string.testing_title));
		pd.setMessage(getString(R.string.testing_pi));
		pd.show();

		new Thread(new Runnable() {
			public void run() {
				long total = 0;
				max = 0;
				min = Long.MAX_VALUE;
				for (int i = 0; i < RUNS; i++) {
					long start = System.nanoTime();
					calculate(DIGITS);
					long time = (System.nanoTime() - start) / 1000000;
					total += time;
					max = Math.max(max, time);
					min = Math.min(min, time);
					pd.setProgress((i + 1) * 100 / RUNS);
				}
				avg = total / RUNS;
				mHandler.post(mUpdateResults);
			}
		}).start();
	}

	/**
	 * Returns pi to the given number of digits, "3.14159...", by the spigot algorithm: a mixed
	 * radix number whose digits are all 2 is multiplied by ten once per decimal digit. A digit is
	 * held back while nines follow it, since a later carry can still raise it.
	 */
	static String calculate(int digits) {
		int len = digits * 10 / 3 + 1;
		int[] a = new int[len];
		Arrays.fill(a, 2);
		StringBuilder pi = new StringBuilder(digits + 1);
		int predigit = 0;
		int nines = 0;
		for (int j = 0; j < digits; j++) {
			int q = 0;
			for (int i = len; i > 0; i--) {
				int x = 10 * a[i - 1] + q * i;
				a[i - 1] = x % (2 * i - 1);
				q = x / (2 * i - 1);
			}
			a[0] = q % 10;
			q = q / 10;
			if (q == 9) {
				nines++;
			} else if (q == 10) {
				pi.append(predigit + 1);
				for (; nines > 0; nines--) {
					pi.append(0);
				}
				predigit = 0;
			} else {
				// The first held digit is a leading zero, not part of pi.
				if (j > 0) {
					pi.append(predigit);
				}
				predigit = q;
				for (; nines > 0; nines--) {
					pi.append(9);
				}
			}
		}
		pi.append(predigit);
		return pi.insert(1, '.').toString();
	}
}
