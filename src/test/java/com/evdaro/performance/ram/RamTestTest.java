/*
 * Checks RamTest. The total memory shown must match MemTotal in /proc/meminfo, and after a run the
 * speed stored in the shared Util.r must be positive and appear both on the screen and in
 * ViewResults. The free figure must be shown from the value stored there.
 */
package com.evdaro.performance.ram;

import static com.evdaro.performance.TestUtil.text;
import static com.evdaro.performance.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.text.format.Formatter;

import com.evdaro.performance.R;
import com.evdaro.performance.Results;
import com.evdaro.performance.Util;
import com.evdaro.performance.ViewResults;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RamTestTest {

	@Test
	public void showsMemoryAndMeasuresCopySpeed() throws Exception {
		Util.r = new Results();
		RamTest ram = Robolectric.buildActivity(RamTest.class).setup().get();
		// replaceAll drops every non-digit, so a line like "MemTotal: 8000000 kB" becomes 8000000.
		// Reading this file means the test needs a host system that has it.
		long totalKb = Files.readAllLines(Paths.get("/proc/meminfo")).stream()
				.filter(line -> line.startsWith("MemTotal:"))
				.mapToLong(line -> Long.parseLong(line.replaceAll("\\D", ""))).findFirst().getAsLong();
		// The figure is in kB, so multiplying by 1024 gives the bytes formatFileSize expects.
		assertEquals(Formatter.formatFileSize(ram, totalKb * 1024), text(ram, R.id.ram_total));

		ram.findViewById(R.id.calc).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		waitFor(() -> !progress.isShowing());

		String speed = text(ram, R.id.ram_result);
		assertTrue(speed, speed.endsWith(" MB/s") && Util.r.ramSpeed > 0);
		// ramFree is also in kB and is shown after the same × 1024 conversion.
		assertEquals(Formatter.formatFileSize(ram, Util.r.ramFree * 1024L), text(ram, R.id.ram_free));
		ViewResults results = Robolectric.buildActivity(ViewResults.class).setup().get();
		assertEquals(speed, text(results, R.id.upload_speed));
	}
}
