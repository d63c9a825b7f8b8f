/*
 * Runs BenchmarkTesting's file write-and-read speed test on internal, SD-card and custom
 * locations, with 1 GiB storages faked by ShadowStatFs and a 25 MB data size. Results flow through
 * the static Util.r: the activity fills it, ViewResults built without an intent shows it, and
 * MemoryPostResults receives it as an extra. Each test therefore resets Util.r and then compares
 * the texts across screens. Other tests check that a size above the free space and an unmounted SD
 * card stop the run with an alert.
 */
package com.evdaro.performance.memory;

import static com.evdaro.performance.TestUtil.text;
import static com.evdaro.performance.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.evdaro.performance.R;
import com.evdaro.performance.Results;
import com.evdaro.performance.Util;
import com.evdaro.performance.ViewResults;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class BenchmarkTestingTest {

	// Positions in R.array.memory and R.array.dataSize
	static final int SD_CARD = 0, INTERNAL = 1, CUSTOM = 2, SIZE_25MB = 1;
	// ShadowStatFs counts 4 kB blocks: 1 GB on each storage, 512 MB of it free
	static final int BLOCKS = 262144, FREE = 131072;

	BenchmarkTesting test;

	@Before
	public void setUp() {
		// Util.r is static and shared by every screen, so a fresh Results keeps averages from
		// earlier tests out of this one.
		Util.r = new Results();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), BLOCKS, FREE, FREE);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), BLOCKS, FREE, FREE);
		test = Robolectric.buildActivity(BenchmarkTesting.class).setup().get();
	}

	@Test
	public void internalMemoryRunShowsSpeedsAndStoresThem() {
		// 131072 free blocks × 4096 = 536870912 bytes, or 512 MiB, shown the same way for both
		// storages.
		String free = Formatter.formatFileSize(test, FREE * 4096L);
		assertEquals(free, text(test, R.id.sdCardSpace));
		assertEquals(free, text(test, R.id.internalSpace));

		start(INTERNAL);
		int[] speeds = {R.id.maxWriteSpeed, R.id.minWriteSpeed, R.id.meanWriteSpeed,
				R.id.maxReadSpeed, R.id.minReadSpeed, R.id.meanReadSpeed};
		for (int id : speeds) {
			assertTrue(text(test, id).endsWith(" MB/s"));
		}
		// The averages must also be stored as numbers in Util.r, and an internal run fills the int
		// fields.
		assertTrue(Util.r.intWriteAvg > 0 && Util.r.intReadAvg > 0);
		// No private files left means the test file was deleted after reading.
		assertEquals(0, test.fileList().length);

		// Built without an intent, ViewResults can only show what the run put into Util.r.
		ViewResults results = Robolectric.buildActivity(ViewResults.class).setup().get();
		assertEquals(text(test, R.id.meanWriteSpeed), text(results, R.id.upload_int_write_avg));
		assertEquals(text(test, R.id.meanReadSpeed), text(results, R.id.upload_int_read_avg));

		MemoryPostResults post = postResults();
		assertEquals(text(test, R.id.meanWriteSpeed), text(post, R.id.upload_write_avg));
		assertEquals(text(test, R.id.meanReadSpeed), text(post, R.id.upload_read_avg));
		// The location row applies only to custom runs, so it is GONE here.
		assertEquals(View.GONE, post.findViewById(R.id.upload_location).getVisibility());
	}

	@Test
	public void sdCardRunStoresTheSdAverages() {
		start(SD_CARD);
		ViewResults results = Robolectric.buildActivity(ViewResults.class).setup().get();
		assertEquals(text(test, R.id.meanWriteSpeed), text(results, R.id.upload_sd_write_avg));
		assertEquals(text(test, R.id.meanReadSpeed), text(results, R.id.upload_sd_read_avg));
		assertEquals(text(test, R.id.meanReadSpeed), text(postResults(), R.id.upload_read_avg));
	}

	@Test
	public void customLocationRunStoresThePath() {
		// A folder under the cache directory gives a writable path that no other test uses.
		File folder = new File(test.getCacheDir(), "speed");
		select(R.id.type, CUSTOM);
		assertEquals(View.VISIBLE, test.findViewById(R.id.custom_location).getVisibility());
		((EditText) test.findViewById(R.id.custom_location)).setText(folder.getPath());
		// start selects CUSTOM again. The earlier select is still needed so the location field is
		// visible and filled before the click.
		start(CUSTOM);

		// list() is non-null only for an existing folder, so after the run the folder must exist
		// and be empty.
		assertEquals(0, folder.list().length);
		ViewResults results = Robolectric.buildActivity(ViewResults.class).setup().get();
		assertEquals(text(test, R.id.meanReadSpeed), text(results, R.id.upload_cust_read_avg));
		assertEquals(folder.getPath(), text(results, R.id.upload_cust_location));
		MemoryPostResults post = postResults();
		assertEquals(folder.getPath(), text(post, R.id.upload_location));
		assertEquals(View.VISIBLE, post.findViewById(R.id.location_label).getVisibility());
	}

	@Test
	public void sizeAboveTheFreeSpaceShowsAnErrorAndRunsNothing() {
		// 1 MB free
		ShadowStatFs.registerStats(Environment.getDataDirectory(), BLOCKS, 256, 256);
		// 256 free blocks × 4096 bytes = 1 MiB, which is less than the selected size, so the click
		// must stop at the free_memory alert.
		select(R.id.type, INTERNAL);
		test.findViewById(R.id.startTest).performClick();

		assertEquals(test.getString(R.string.free_memory),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		// No progress dialog and an untouched zero average show that no measurement ran.
		assertEquals(0, Util.r.intWriteAvg, 0);
	}

	@Test
	public void unmountedSdCardShowsTheMountError() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		select(R.id.type, SD_CARD);
		test.findViewById(R.id.startTest).performClick();
		// The mount alert may appear only after a progress dialog, so this waits until the latest
		// alert is no longer a progress dialog.
		waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals(test.getString(R.string.sd_card_mount),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	void select(int spinner, int position) {
		((Spinner) test.findViewById(spinner)).setSelection(position);
		// Idling runs what the selection posted to the main looper, so dependent views such as the
		// custom location field are updated before the caller continues.
		shadowOf(Looper.getMainLooper()).idle();
	}

	void start(int type) {
		select(R.id.type, type);
		// Every run uses the 25 MB size, well under the 512 MiB free.
		select(R.id.size, SIZE_25MB);
		test.findViewById(R.id.startTest).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		waitFor(() -> !progress.isShowing());
	}

	// As the hidden save button opens it
	MemoryPostResults postResults() {
		// The post screen takes its data from this extra, as the button would pass it, so Util.r
		// must already hold the run's results.
		Intent save = new Intent().putExtra(MemoryPostResults.EXTRA_RESULTS, Util.r);
		return Robolectric.buildActivity(MemoryPostResults.class, save).setup().get();
	}
}
