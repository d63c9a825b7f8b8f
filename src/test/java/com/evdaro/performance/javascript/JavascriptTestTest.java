/*
 * Checks the JavaScript benchmark screens without a browser or network. Each run button must be
 * visible and, when clicked, queue an ACTION_VIEW intent for its benchmark page; the intent is
 * read back from the shadow activity instead of being launched. The second test builds the
 * post-results screen from a hand-filled Results extra and checks how it formats the time,
 * confidence, score and phone model.
 */
package com.evdaro.performance.javascript;

import static com.evdaro.performance.TestUtil.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.view.View;

import com.evdaro.performance.R;
import com.evdaro.performance.Results;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JavascriptTestTest {

	@Test
	public void runButtonsOpenTheBenchmarkPages() {
		JavascriptTest test = Robolectric.buildActivity(JavascriptTest.class).setup().get();
		// buttons and pages are parallel arrays: button i must open page i.
		int[] buttons = {R.id.javascript_calc, R.id.run_v8};
		String[] pages = {"http://www.webkit.org/perf/sunspider-0.9.1/sunspider-0.9.1/driver.html",
				"http://v8.googlecode.com/svn/data/benchmarks/current/run.html"};
		for (int i = 0; i < buttons.length; i++) {
			View button = test.findViewById(buttons[i]);
			assertEquals(View.VISIBLE, button.getVisibility());
			button.performClick();
			// getNextStartedActivity removes the intent it returns, so each loop pass sees only
			// the intent from its own click.
			Intent browser = shadowOf(test).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertEquals(pages[i], browser.getDataString());
		}
	}

	@Test
	public void postResultsShowTheTypedResults() {
		Results r = new Results();
		r.type = JavascriptTest.TYPE;
		r.jsTime = "512.4";
		r.jsConfidence = "2.5";
		r.jsScore = "1234";
		// The screen reads its data from this extra. The expected texts show that it appends " ms"
		// to the time, wraps the confidence as "+/- x %", shows the score unchanged and fills the
		// phone field from Build.MODEL.
		Intent save = new Intent().putExtra(JavascriptPostResults.EXTRA_RESULTS, r);
		JavascriptPostResults post = Robolectric.buildActivity(JavascriptPostResults.class, save).setup().get();
		assertEquals("512.4 ms", text(post, R.id.upload_javascript_time));
		assertEquals("+/- 2.5 %", text(post, R.id.upload_javascript_confidence));
		assertEquals("1234", text(post, R.id.upload_javascript_score));
		assertEquals(Build.MODEL, text(post, R.id.upload_phone));
	}
}
