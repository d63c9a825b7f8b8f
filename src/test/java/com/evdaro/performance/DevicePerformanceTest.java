/*
 * Robolectric tests of the main screen: each test button must start its own test activity, and the
 * results screen and the clear menu item must show the values held in Util.r. Util.r is replaced
 * before every test so values cannot carry over between tests. openResults reaches ViewResults
 * through the intent that the results menu item starts.
 */
package com.evdaro.performance;

import static com.evdaro.performance.TestUtil.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;

import com.evdaro.performance.javascript.JavascriptTest;
import com.evdaro.performance.memcurve.MemActivity;
import com.evdaro.performance.memory.BenchmarkTesting;
import com.evdaro.performance.mflops.ProcessorPerformance;
import com.evdaro.performance.pi.CalculatePI;
import com.evdaro.performance.ram.RamTest;
import com.evdaro.performance.render2d.RenderingTest;
import com.evdaro.performance.render3d.RenderTest;
import com.evdaro.performance.thermal.ThermalActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DevicePerformanceTest {

	DevicePerformance main;

	@Before
	public void setUp() {
		// Reset before the activity is built, so it starts with empty results.
		Util.r = new Results();
		main = Robolectric.buildActivity(DevicePerformance.class).setup().get();
	}

	@Test
	public void eachButtonStartsItsTest() {
		// Buttons and expected activities are paired by index, so both arrays must keep the same
		// order.
		int[] buttons = {R.id.fps_2d_test, R.id.fps_3d_test, R.id.memory_test, R.id.proc_test,
				R.id.pi_test, R.id.ram_test, R.id.javascript_test, R.id.memcurve_test,
				R.id.thermal_test_btn};
		Class<?>[] tests = {RenderingTest.class, RenderTest.class, BenchmarkTesting.class,
				ProcessorPerformance.class, CalculatePI.class, RamTest.class, JavascriptTest.class,
				MemActivity.class, ThermalActivity.class};
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			// getNextStartedActivity takes the intent off the queue, so each click is checked
			// against its own intent.
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(tests[i].getName(), started.getComponent().getClassName());
		}
	}

	@Test
	public void resultsShowDeviceAndStoredValues() {
		Util.r.piAvg = 12;
		Util.r.piMax = 15;
		Util.r.piMin = 10;
		// The pi values are set before the screen opens, so ViewResults reads them.
		ViewResults results = openResults();

		assertEquals(Build.MANUFACTURER, text(results, R.id.upload_vendor));
		assertEquals(Build.MODEL, text(results, R.id.upload_phone));
		assertEquals(Util.getDeviceVersion(), text(results, R.id.upload_phone_sw));
		// The CPU text depends on the machine running the test, so it is only checked to be
		// non-empty.
		assertNotEquals("", text(results, R.id.upload_cpu));
		assertEquals("12 ms", text(results, R.id.pi_upload_avg));
		assertEquals("15 ms", text(results, R.id.pi_upload_max));
		assertEquals("10 ms", text(results, R.id.pi_upload_min));
		// Results of tests that never ran must show "no data".
		int[] notRun = {R.id.upload_simple_result, R.id.upload_avg_fps, R.id.upload_sd_read_avg,
				R.id.upload_int_write_avg, R.id.upload_cust_location, R.id.upload_mflops,
				R.id.upload_speed, R.id.upload_temp};
		for (int id : notRun) {
			assertEquals("no data", text(results, id));
		}
	}

	@Test
	public void clearEmptiesTheResults() {
		Util.r.ramSpeed = 1000;
		shadowOf(main).clickMenuItem(R.id.clear);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(main.getString(R.string.clear_msg), shadowOf(dialog).getMessage().toString());
		// ramSpeed was set to 1000 above, so "no data" here shows the clear took effect.
		assertEquals("no data", text(openResults(), R.id.upload_speed));
	}

	ViewResults openResults() {
		shadowOf(main).clickMenuItem(R.id.results);
		Intent started = shadowOf(main).getNextStartedActivity();
		ViewResults results = Robolectric.buildActivity(ViewResults.class, started).setup().get();
		// Waits until the CPU field has text before returning, so callers read fields that have
		// been filled in.
		TestUtil.waitFor(() -> !text(results, R.id.upload_cpu).isEmpty());
		return results;
	}
}
