/*
 * Drives ThermalActivity end to end under Robolectric. Faked sticky battery broadcasts feed
 * temperature readings, which the activity displays and logs through ThermalUtil's provider.
 * Stopping a run stores the last reading in the static Util.r, which ViewResults and
 * ThermalPostResults then display. The tests also cover CSV export to external storage, provider
 * insert, query and delete, and timer cleanup on recreation. setUp replaces Util.r and marks
 * storage mounted before building the activity.
 */
package com.evdaro.performance.thermal;

import static com.evdaro.performance.TestUtil.text;
import static com.evdaro.performance.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.view.View;

import com.evdaro.performance.R;
import com.evdaro.performance.Results;
import com.evdaro.performance.Util;
import com.evdaro.performance.ViewResults;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimerTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ThermalActivityTest {

	/**
	 * battery() broadcasts through this field, so the recreate test reassigns it to the live
	 * instance.
	 */
	ThermalActivity test;

	@Before
	public void setUp() {
		Util.r = new Results();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		test = Robolectric.buildActivity(ThermalActivity.class).setup().get();
	}

	@Test
	public void runLogsEachBatteryReadingUntilStop() throws Exception {
		assertEquals(Integer.toString(Util.getNumCpus()), text(test, R.id.cores));
		assertFalse(text(test, R.id.sys_load).isEmpty());

		// Starting a run disables calc, enables stop and shows the load indicator.
		test.findViewById(R.id.calc).performClick();
		assertFalse(test.findViewById(R.id.calc).isEnabled());
		assertTrue(test.findViewById(R.id.stop).isEnabled());
		assertEquals(View.VISIBLE, test.findViewById(R.id.load_running).getVisibility());
		// Temperatures are sent in tenths of a degree, so 312 must render as "31.2 ℃".
		battery(312, BatteryManager.BATTERY_PLUGGED_USB);
		waitFor(() -> text(test, R.id.temperature).equals("31.2 \u2103"));
		// Waiting for the clock to leave zero confirms the run's timer is ticking.
		waitFor(() -> !text(test, R.id.time).equals("00:00:00"));
		assertTrue(text(test, R.id.time).matches("\\d\\d:\\d\\d:\\d\\d"));
		battery(335, BatteryManager.BATTERY_PLUGGED_USB);
		waitFor(() -> text(test, R.id.temperature).equals("33.5 \u2103"));
		// Two broadcasts must yield exactly two logged rows.
		assertEquals(2, ThermalUtil.getAllEntries(test).getCount());

		test.findViewById(R.id.stop).performClick();
		assertFalse(ThermalActivity.sRunning);
		assertTrue(test.findViewById(R.id.calc).isEnabled());
		// Stopping copies the last reading (33.5) and its plug state into Util.r.
		assertEquals(33.5, Util.r.temperature, 0);
		assertEquals(BatteryManager.BATTERY_PLUGGED_USB, Util.r.charging);
		ViewResults results = Robolectric.buildActivity(ViewResults.class).setup().get();
		assertEquals("33.5 \u2103", text(results, R.id.upload_temp));
		assertEquals(Double.toString(Util.r.load), text(results, R.id.upload_load));

		List<String> csv = export();
		// One header line plus one line per reading, oldest first.
		assertEquals(3, csv.size());
		assertTrue(csv.get(1).startsWith("31.2,"));
		assertTrue(csv.get(2).startsWith("33.5,"));
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("2 rows saved."));

		Intent save = new Intent().putExtra(ThermalPostResults.EXTRA_RESULTS, Util.r);
		ThermalPostResults post = Robolectric.buildActivity(ThermalPostResults.class, save).setup().get();
		assertEquals("33.5 \u2103", text(post, R.id.upload_temp));
		assertEquals(Integer.toString(BatteryManager.BATTERY_PLUGGED_USB), text(post, R.id.upload_charging));
		assertEquals(Double.toString(Util.r.load), text(post, R.id.upload_load));
	}

	@Test
	public void turnedScreenLogsEachReadingOnceAndStopsItsTimer() {
		ActivityController<ThermalActivity> controller = Robolectric.buildActivity(ThermalActivity.class).setup();
		ThermalActivity old = controller.get();
		old.findViewById(R.id.calc).performClick();
		// Recreation mimics a screen turn, and the new instance must keep logging the run already
		// started.
		test = controller.recreate().get();
		battery(298, BatteryManager.BATTERY_PLUGGED_AC);
		waitFor(() -> text(test, R.id.temperature).equals("29.8 \u2103"));
		// A single row shows the old instance did not log the same reading again.
		assertEquals(1, ThermalUtil.getAllEntries(test).getCount());
		// Timer.schedule throws IllegalStateException on a cancelled timer, which proves the old
		// instance cancelled mTimer.
		assertThrows(IllegalStateException.class, () -> old.mTimer.schedule(new TimerTask() {
			public void run() {
			}
		}, 0));
		// Stops the run so it does not keep going after the test.
		test.findViewById(R.id.stop).performClick();
	}

	@Test
	public void providerInsertsQueriesAndDeletes() {
		// Clearing first makes the counts below depend only on these two inserts.
		ThermalUtil.removeAllEntries(test);
		Uri first = ThermalUtil.insertEntry(test, 30.5, 1.25, 4);
		ThermalUtil.insertEntry(test, 31.0, 2.5, 6);

		Cursor all = ThermalUtil.getAllEntries(test);
		assertEquals(2, all.getCount());
		// No move call precedes this read, so the returned cursor must already sit on the first
		// inserted row.
		assertEquals(30.5, all.getDouble(all.getColumnIndex("temp")), 0);
		all.moveToNext();
		assertEquals(6, all.getInt(all.getColumnIndex("time")));
		// The new row's id is the last path segment of the Uri returned by insertEntry.
		Cursor row = ThermalUtil.getRowById(test, Long.parseLong(first.getLastPathSegment()));
		assertEquals(1.25, row.getDouble(row.getColumnIndex("load")), 0);
		// removeAllEntries reports how many rows it deleted.
		assertEquals(2, ThermalUtil.removeAllEntries(test));
		assertEquals(0, ThermalUtil.getAllEntries(test).getCount());
	}

	@Test
	public void exportOfAnEmptyLogWritesTheHeaderAlone() throws Exception {
		ThermalUtil.removeAllEntries(test);
		assertEquals(Arrays.asList("Temperature C,Time sec,CPU Load"), export());
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(" 0 rows saved."));
	}

	@Test
	public void exportWithoutStorageSaysSo() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		test.findViewById(R.id.export).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("SD card is not mounted.", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Sends a sticky broadcast so that a receiver registered after sending, such as one in a
	 * recreated activity, still gets it.
	 */
	void battery(int tenthsOfDegree, int plugged) {
		test.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_TEMPERATURE, tenthsOfDegree)
				.putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
	}

	List<String> export() throws Exception {
		// Calendar.MONTH is zero-based, hence the +1, and no part of the expected name prefix is
		// zero-padded.
		Calendar today = Calendar.getInstance();
		String stamp = "Thermal" + today.get(Calendar.YEAR) + (today.get(Calendar.MONTH) + 1)
				+ today.get(Calendar.DAY_OF_MONTH);
		test.findViewById(R.id.export).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		// The toast starts with the file name, which is relative to the external storage
		// directory, and goes on to the row count.
		String file = ShadowToast.getTextOfLatestToast().split(" ")[0];
		assertTrue(file, file.startsWith(stamp) && file.endsWith(".csv"));
		return Files.readAllLines(new File(Environment.getExternalStorageDirectory(), file).toPath());
	}
}
