/*
 * Tests ProcessorPerformance's floating-point benchmark. The run test waits for the asynchronously
 * filled CPU fields, runs the benchmark until its progress dialog closes, and checks that MFLOPS,
 * time, residual and precision appear on the benchmark, ViewResults and post screens through the
 * shared Util.r. The second test calls the static solve and residual directly on a small system
 * with a known answer.
 */
package com.evdaro.performance.mflops;

import static com.evdaro.performance.TestUtil.text;
import static com.evdaro.performance.TestUtil.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.evdaro.performance.R;
import com.evdaro.performance.Results;
import com.evdaro.performance.Util;
import com.evdaro.performance.ViewResults;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProcessorPerformanceTest {

	@Test
	public void runShowsMflopsTimeResidualAndPrecision() {
		Util.r = new Results();
		ProcessorPerformance proc = Robolectric.buildActivity(ProcessorPerformance.class).setup().get();
		// CPU details are filled after setup, so the count is polled for before any field is read.
		waitFor(() -> !text(proc, R.id.num_cpus).isEmpty());
		assertEquals(Integer.toString(Util.getNumCpus()), text(proc, R.id.num_cpus));
		assertFalse(text(proc, R.id.cpu_freq).isEmpty());
		assertFalse(text(proc, R.id.bogomips).isEmpty());
		// A second frequency row appears only when more than one CPU is reported.
		assertEquals(Util.getNumCpus() > 1 ? View.VISIBLE : View.GONE,
				proc.findViewById(R.id.cpu1_freq).getVisibility());

		proc.findViewById(R.id.run).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		waitFor(() -> !progress.isShowing());

		assertTrue(Double.parseDouble(text(proc, R.id.mflops)) > 0);
		assertTrue(text(proc, R.id.time).endsWith(" sec"));
		// The time must carry a " sec" suffix, and the residual must parse as a number below 100.
		assertTrue(Double.parseDouble(text(proc, R.id.res)) < 100);
		// Precision is shown as Double.toString of the gap between 1.0 and the next double, which
		// is 2.220446049250313E-16.
		assertEquals(Double.toString(Math.ulp(1.0)), text(proc, R.id.pres));

		ViewResults results = Robolectric.buildActivity(ViewResults.class).setup().get();
		assertEquals(text(proc, R.id.mflops), text(results, R.id.upload_mflops));
		assertEquals(text(proc, R.id.time), text(results, R.id.upload_time));

		Intent save = new Intent().putExtra(ProcessorPostResults.EXTRA_RESULTS, Util.r);
		ProcessorPostResults post = Robolectric.buildActivity(ProcessorPostResults.class, save).setup().get();
		// This screen fills its bogomips field later, so the test waits for it before comparing.
		waitFor(() -> !text(post, R.id.upload_bogomips).isEmpty());
		assertEquals(text(proc, R.id.mflops), text(post, R.id.upload_mflops));
		assertEquals(text(proc, R.id.time), text(post, R.id.upload_time));
		assertEquals(text(proc, R.id.bogomips), text(post, R.id.upload_bogomips));
	}

	@Test
	public void solverFindsTheKnownSolution() {
		// The first pivot is zero, so the rows must be swapped.
		double[][] a = {{0, 2, 1}, {1, 1, 1}, {2, 1, 3}};
		// solve overwrites its arguments in place, so it is given copies. factors becomes the
		// factored matrix and x turns from b into the solution, while a and b stay intact for
		// residual.
		double[][] factors = {a[0].clone(), a[1].clone(), a[2].clone()};
		// Check of the expected answer: 0·1 + 2·2 + 1·3 = 7, 1 + 2 + 3 = 6, and 2·1 + 1·2 + 3·3 =
		// 13.
		double[] b = {7, 6, 13};
		double[] x = b.clone();
		ProcessorPerformance.solve(factors, x);
		assertArrayEquals(new double[] {1, 2, 3}, x, 1e-12);
		// residual gets the untouched a and b, so it measures how well x solves the original
		// system.
		assertTrue(ProcessorPerformance.residual(a, x, b) < 1e-15);
	}
}
