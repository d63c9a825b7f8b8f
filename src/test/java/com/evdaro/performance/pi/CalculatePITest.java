/*
 * Checks the pi benchmark. The screen test runs the timed calculation until its progress dialog
 * closes, parses the average, maximum and minimum times, checks their order, and checks that
 * ViewResults shows the same texts through Util.r. The second test calls the static calculate
 * directly and checks the digits it returns, including a run of nines.
 */
package com.evdaro.performance.pi;

import static com.evdaro.performance.TestUtil.text;
import static com.evdaro.performance.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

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
public class CalculatePITest {

	@Test
	public void calculateShowsAverageMaximumAndMinimum() {
		// Util.r is static, so a fresh one keeps earlier results out of ViewResults.
		Util.r = new Results();
		CalculatePI pi = Robolectric.buildActivity(CalculatePI.class).setup().get();
		assertEquals(pi.getString(R.string.pi_desc), text(pi, R.id.pi_desc));

		pi.findViewById(R.id.calc).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		waitFor(() -> !progress.isShowing());

		long avg = millis(text(pi, R.id.pi_avg));
		long max = millis(text(pi, R.id.pi_max));
		long min = millis(text(pi, R.id.pi_min));
		// The timings must be positive and ordered, with the average lying between the extremes.
		assertTrue(max >= avg && avg >= min && min > 0);

		ViewResults results = Robolectric.buildActivity(ViewResults.class).setup().get();
		assertEquals(text(pi, R.id.pi_avg), text(results, R.id.pi_upload_avg));
		assertEquals(text(pi, R.id.pi_max), text(results, R.id.pi_upload_max));
		assertEquals(text(pi, R.id.pi_min), text(results, R.id.pi_upload_min));
	}

	@Test
	public void digitsArePis() {
		String digits = CalculatePI.calculate(CalculatePI.DIGITS);
		// The string holds DIGITS digits counting the leading 3, plus the point.
		assertEquals(CalculatePI.DIGITS + 1, digits.length());
		// From index 2 on, index i holds decimal i − 1, so the substring(761, 772) below covers
		// decimals 760 to 770: the six nines with two digits before them and three after.
		assertTrue(digits.startsWith("3.14159265358979323846264338327950288419716939937510"));
		// Six nines from the 762nd decimal on: digits are held back while nines follow them
		assertEquals("34999999837", digits.substring(761, 772));
	}

	static long millis(String shown) {
		assertTrue(shown, shown.endsWith(" ms"));
		// " ms" is three characters, so "42 ms" parses as 42.
		return Long.parseLong(shown.substring(0, shown.length() - 3));
	}
}
