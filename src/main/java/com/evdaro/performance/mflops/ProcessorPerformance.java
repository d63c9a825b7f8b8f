/*
 * Shows CPU details and measures floating-point speed by timing the solution of a dense 500 x 500
 * linear system. onCreate starts a background thread that reads the CPU count, clock and BogoMIPS
 * through Util, then posts mRefreshCpu to the main thread. The run button calls go(), which shows
 * a modal progress dialog. go() then builds a seeded random system on a worker thread, times
 * solve() on copies of it, and derives MFLOPS and a scaled residual from the result. The worker
 * writes its results into fields, and the main thread shows them from mUpdateResults, copies them
 * into Util.r and dismisses the dialog.
 */
package com.evdaro.performance.mflops;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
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

import java.util.Random;

/**
 * Shows the CPU details and measures floating-point speed LINPACK style: a dense N x N system is
 * solved by Gaussian elimination with partial pivoting, and the operations it takes are counted
 * against the time.
 */
public class ProcessorPerformance extends Activity {

	/**
	 * Stored in Util.r.type when this test's results are saved, tagging them as the latest test.
	 */
	static final String TYPE = "mflops";
	/**
	 * Matrix order; the operation count grows as N cubed, so doubling N makes the solve take about
	 * eight times as long.
	 */
	static final int N = 500;

	final Handler mHandler = new Handler();
	ProgressDialog pd;
	TextView mNumCpus, mCpu, mCpu1, mBogomips, mBogomips1, speedT, speed1T, bogomipsT, bogomips1T;
	TextView mMflops, mTime, mRes, mPres;
	int cpuSpeed, cpuSpeed1, mCpus;
	double bogoMips, bogoMips1;
	/**
	 * Written by the worker thread in go() and read on the main thread once mUpdateResults is
	 * posted.
	 */
	double mflops, seconds, residual, precision;

	/**
	 * Posted from the CPU reader thread; the second CPU's rows show only on multi-core devices.
	 */
	final Runnable mRefreshCpu = new Runnable() {
		public void run() {
			if (!isFinishing()) {
				mNumCpus.setText(Integer.toString(mCpus));
				// cpuSpeed comes from an integer division by 1000, so any raw reading below 1000,
				// including 0, is shown as IDLE.
				if (cpuSpeed == 0) {
					mCpu.setText("IDLE");
				} else {
					mCpu.setText(Integer.toString(cpuSpeed) + " MHz");
				}
				if (bogoMips == 0.0) {
					mBogomips.setText("IDLE");
				} else {
					mBogomips.setText(Double.toString(bogoMips));
				}

				// The cpu0 titles and the second CPU's rows are only set here, so a single-core
				// device keeps the layout's defaults for them.
				if (mCpus > 1) {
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
			// If the dialog is gone or the activity is finishing, nothing is shown and Util.r
			// keeps its earlier values.
			if (pd != null && pd.isShowing() && !isFinishing()) {
				mMflops.setText(Double.toString(mflops));
				mTime.setText(Double.toString(seconds) + " sec");
				mRes.setText(Util.mNumberFormat.format(residual));
				mPres.setText(Double.toString(precision));

				Util.r.type = TYPE;
				Util.r.mflops = mflops;
				Util.r.mflopsTime = seconds;
				pd.dismiss();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mflops);

		// Black background behind the window title
		View title = getWindow().findViewById(android.R.id.title);
		if (title != null) {
			ViewParent parent = title.getParent();
			if (parent != null && parent instanceof View) {
				((View) parent).setBackgroundColor(Color.BLACK);
			}
		}

		mNumCpus = (TextView) findViewById(R.id.num_cpus);
		mCpu = (TextView) findViewById(R.id.cpu_freq);
		mCpu1 = (TextView) findViewById(R.id.cpu1_freq);
		mBogomips = (TextView) findViewById(R.id.bogomips);
		mBogomips1 = (TextView) findViewById(R.id.bogomips1);
		speedT = (TextView) findViewById(R.id.cpu_freq_title);
		speed1T = (TextView) findViewById(R.id.cpu1_freq_title);
		bogomipsT = (TextView) findViewById(R.id.bogomips_title);
		bogomips1T = (TextView) findViewById(R.id.bogomips1_title);
		mMflops = (TextView) findViewById(R.id.mflops);
		mTime = (TextView) findViewById(R.id.time);
		mRes = (TextView) findViewById(R.id.res);
		mPres = (TextView) findViewById(R.id.pres);
		// Starts its own thread and returns at once; the CPU rows fill in when mRefreshCpu runs.
		getCpuInfo();

		Button run = (Button) findViewById(R.id.run);
		run.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				go();
			}
		});

		Button save = (Button) findViewById(R.id.save);
		save.setVisibility(View.GONE);
		save.setOnClickListener(new View.OnClickListener() {
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			public void onClick(View v) {
				Intent i = new Intent(ProcessorPerformance.this, ProcessorPostResults.class);
				i.putExtra(ProcessorPostResults.EXTRA_RESULTS, Util.r);
				// API 16 and up has ActivityOptions.makeScaleUpAnimation; it animates the new
				// activity from the clicked view's corner, starting at zero size.
				if (Build.VERSION.SDK_INT > 15) {
					startActivity(i, ActivityOptions.makeScaleUpAnimation(v, 0, 0, 0, 0).toBundle());
				} else {
					startActivity(i);
				}
			}
		});

		// getActionBar exists from API 11 (Honeycomb) on.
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
			// CLEAR_TOP returns to a DevicePerformance already in the task and finishes the
			// activities above it.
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
				// Dividing by 1000 gives the value shown with " MHz".
				cpuSpeed = Util.readCpuInfo() / 1000;
				bogoMips = Util.getBogoMips();
				if (mCpus > 1) {
					cpuSpeed1 = Util.readCpu2Info() / 1000;
					bogoMips1 = Util.getBogoMips2();
				}
				// Views may only be touched on the main thread, so the update goes through
				// mHandler.
				mHandler.post(mRefreshCpu);
			}
		}).start();
	}

	private void go() {
		// Indeterminate and not cancelable, so the user waits until mUpdateResults dismisses it.
		pd = ProgressDialog.show(this, getString(R.string.testing_title),
				getString(R.string.testing_mflops), true, false);

		new Thread(new Runnable() {
			public void run() {
				// Random entries, and a right-hand side of row sums so that x is all ones
				Random random = new Random(1325);
				double[][] a = new double[N][N];
				double[] b = new double[N];
				for (int i = 0; i < N; i++) {
					for (int j = 0; j < N; j++) {
						a[i][j] = random.nextDouble() - 0.5;
						// Each b[i] is the sum of row i, so the exact solution x is all ones.
						b[i] += a[i][j];
					}
				}
				double[][] lu = new double[N][];
				for (int i = 0; i < N; i++) {
					// solve() overwrites its arguments, so it works on copies and the original a
					// and b are kept for residual().
					lu[i] = a[i].clone();
				}
				double[] x = b.clone();

				long start = System.nanoTime();
				solve(lu, x);
				// Only the solve is timed; building the matrix is left out.
				seconds = (System.nanoTime() - start) / 1e9;

				// 2N³/3 for elimination plus 2N² for the triangular solves; with N = 500 this is
				// about 83.83 million operations, so 0.5 s gives about 167.7 MFLOPS.
				double ops = 2.0 * N * N * N / 3.0 + 2.0 * N * N;
				mflops = ops / seconds / 1e6;
				// The gap between 1.0 and the next double, 2^-52, about 2.22e-16.
				precision = Math.ulp(1.0);
				residual = residual(a, x, b) / precision;
				mHandler.post(mUpdateResults);
			}
		}).start();
	}

	/**
	 * Solves a x = b in place: a is overwritten by its triangular factors and b by x. Each column
	 * is eliminated below the diagonal after the row with the largest entry is swapped up.
	 */
	static void solve(double[][] a, double[] b) {
		// n is taken from b, so a must be at least n x n.
		int n = b.length;
		for (int k = 0; k < n; k++) {
			// Partial pivoting picks the row at or below k with the largest absolute value in
			// column k; on a tie the earlier row is kept.
			int p = k;
			for (int i = k + 1; i < n; i++) {
				if (Math.abs(a[i][k]) > Math.abs(a[p][k])) {
					p = i;
				}
			}
			// Swapping the row references moves a whole row in constant time; b is swapped to
			// match.
			double[] row = a[p];
			a[p] = a[k];
			a[k] = row;
			double t = b[p];
			b[p] = b[k];
			b[k] = t;

			// Entries of column k below the diagonal are left in place; back substitution reads
			// only columns j > k, so they are never used again.
			for (int i = k + 1; i < n; i++) {
				double m = a[i][k] / a[k][k];
				for (int j = k + 1; j < n; j++) {
					a[i][j] -= m * a[k][j];
				}
				// The right-hand side is eliminated along with the matrix, as if it were an extra
				// column.
				b[i] -= m * b[k];
			}
		}
		// Back substitution runs from the last row up; by then b[j] for every j > k already holds
		// x[j].
		for (int k = n - 1; k >= 0; k--) {
			double s = b[k];
			for (int j = k + 1; j < n; j++) {
				s -= a[k][j] * b[j];
			}
			b[k] = s / a[k][k];
		}
	}

	/**
	 * Returns |a x - b| / (n |a| |x|) in the maximum norms; divided by the machine precision it
	 * stays near 1 when the solve was accurate.
	 */
	static double residual(double[][] a, double[] x, double[] b) {
		// Computes r = a x - b row by row, together with the largest absolute row sum of a (its
		// maximum norm) and the largest |x[i]|.
		int n = b.length;
		double rNorm = 0, aNorm = 0, xNorm = 0;
		for (int i = 0; i < n; i++) {
			double r = -b[i], rowSum = 0;
			for (int j = 0; j < n; j++) {
				r += a[i][j] * x[j];
				rowSum += Math.abs(a[i][j]);
			}
			rNorm = Math.max(rNorm, Math.abs(r));
			aNorm = Math.max(aNorm, rowSum);
			xNorm = Math.max(xNorm, Math.abs(x[i]));
		}
		// With x near all ones, xNorm is about 1, so the result is the worst row error relative to
		// n times the size of a.
		return rNorm / (n * aNorm * xNorm);
	}
}
