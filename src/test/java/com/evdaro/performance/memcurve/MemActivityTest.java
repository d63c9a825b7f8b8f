/*
 * Runs MemActivity's storage-speed curve against storage sizes faked with ShadowStatFs, where each
 * step writes and reads one file sized at a twentieth of the total. Helpers pick a storage with
 * the spinner, then click run and poll until the progress dialog closes, since the work happens on
 * worker threads. The tests cover completion on internal and SD storage, the per-step listing in
 * ViewResults, cancelling, refusing a half-used storage, and a 64 GiB storage faked by BigStorage,
 * whose streams only count bytes. Several tests also check that no benchmark files remain.
 */
package com.evdaro.performance.memcurve;

import static com.evdaro.performance.TestUtil.text;
import static com.evdaro.performance.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.text.format.Formatter;
import android.widget.Spinner;
import android.widget.TextView;

import com.evdaro.performance.R;
import com.evdaro.performance.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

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
public class MemActivityTest {

	// Positions in R.array.memory
	static final int SD_CARD = 0, INTERNAL = 1;
	// ShadowStatFs counts 4 kB blocks: 100 MB each, 5 MB a file
	static final int BLOCKS = 25600;

	MemActivity test;

	@Before
	public void setUp() {
		// Mounted external storage and both StatFs registrations are set before the activity is
		// built, so every test starts from a mounted SD card and known block counts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 30% used inside, 32% on the SD card
		ShadowStatFs.registerStats(Environment.getDataDirectory(), BLOCKS, 17920, 17920);
		// SD card: 25600 − 17408 = 8192 used blocks, which is 32% of the total. Internal: 25600 −
		// 17920 = 7680 used blocks, which is 30%.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), BLOCKS, 17408, 17408);
		test = Robolectric.buildActivity(MemActivity.class).setup().get();
	}

	@Test
	public void internalRunCompletesAndViewListsEachStep() {
		select(INTERNAL);
		// 25600 blocks × 4096 bytes = 104857600 bytes, or 100 MiB. The used figure is total minus
		// free blocks, here 7680 × 4096.
		assertEquals(Formatter.formatFileSize(test, BLOCKS * 4096L), text(test, R.id.total_space));
		assertEquals(Formatter.formatFileSize(test, (BLOCKS - 17920) * 4096L), text(test, R.id.used_space));
		assertEquals("30%", text(test, R.id.percent_used));
		// Each file is a twentieth of the total, 5 MiB here, which is why the listed steps advance
		// by 5%.
		assertEquals(Formatter.formatFileSize(test, BLOCKS * 4096L / 20), text(test, R.id.file_size));
		select(SD_CARD);
		assertEquals("32%", text(test, R.id.percent_used));

		// Switches back to internal storage so the run below writes the activity's private files,
		// which fileList() can then check.
		select(INTERNAL);
		run();
		assertEquals(test.getString(R.string.complete), text(test, R.id.result));
		assertEquals(Color.GREEN, ((TextView) test.findViewById(R.id.result)).getCurrentTextColor());
		// fileList() lists the activity's private files, so zero means every file the run wrote
		// was deleted.
		assertEquals(0, test.fileList().length);

		test.findViewById(R.id.memcurve_view).performClick();
		Intent view = shadowOf(test).getNextStartedActivity();
		// The results travel as a serializable MemResult extra. It is taken from the intent before
		// ViewResults is built, so the expected rows can be recomputed from the same numbers.
		MemResult result = (MemResult) view.getSerializableExtra(ViewResults.RESULTS);
		ViewResults results = Robolectric.buildActivity(ViewResults.class, view).setup().get();
		String[] rows = text(results, R.id.result_list).split("\n");
		assertEquals(MemActivity.FILE_COUNT, rows.length);
		for (int step = 0; step < rows.length; step++) {
			double read = 0, write = 0;
			for (int run = 0; run < MemActivity.RUN_COUNT; run++) {
				// Each run's value is divided by RUN_COUNT before summing, so read and write end
				// up as the means over all runs for this step, formatted the way the screen
				// formats them.
				read += result.read_results[run][step] / MemActivity.RUN_COUNT;
				write += result.write_results[run][step] / MemActivity.RUN_COUNT;
			}
			assertEquals((step + 1) * 5 + "%\tR " + Util.mNumberFormat.format(read) + "MB/s \t W "
					+ Util.mNumberFormat.format(write) + "MB/s", rows[step]);
		}
		// 30% is used: the first five steps lie in used space, timing starts at the sixth
		assertEquals(-1, result.write_results[0][4], 0);
		// A step lying in used space is stored as −1 instead of a speed, while the first step past
		// the 30% used holds a positive speed.
		assertTrue(result.write_results[0][5] > 0);
	}

	@Test
	public void storageOverFortyGigabytesFillsEachStepWhole() {
		// 64 GiB, a quarter used: steps 6 to 18 are timed in each run
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 24, 3 << 22, 3 << 22);
		// StatFs is registered before BigStorage is built. test is then reassigned so that select
		// and run drive the subclass, and no real bytes are stored.
		BigStorage big = Robolectric.buildActivity(BigStorage.class).setup().get();
		test = big;
		select(INTERNAL);
		run();
		assertEquals(test.getString(R.string.complete), text(test, R.id.result));
		// There are 13 timed steps in each of RUN_COUNT runs, and each timed step closes one
		// output stream, which adds one entry.
		assertEquals(13 * MemActivity.RUN_COUNT, big.written.size());
		// 2^36 bytes is the 64 GiB total. Each file gets its share of CHUNKS rounded down to a
		// whole number of BLOCK_SIZE blocks, and every file must have received exactly that
		// amount.
		long step = (1L << 36) / MemActivity.CHUNKS;
		for (long bytes : big.written) {
			assertEquals(step - step % MemActivity.BLOCK_SIZE, bytes);
		}
	}

	/** Stands in for storage too big to fill here: counts what each file is given, reads back zeros. */
	public static class BigStorage extends MemActivity {
		/**
		 * Holds one entry per closed output stream: the number of bytes that stream was given.
		 */
		final List<Long> written = new ArrayList<>();

		@Override
		public FileOutputStream openFileOutput(String name, int mode) throws FileNotFoundException {
			// /dev/null is opened only so super.close() has a real descriptor to close. The
			// override keeps write(byte[], int, int) from touching it and just adds len.
			return new FileOutputStream("/dev/null") {
				long bytes;

				@Override
				public void write(byte[] b, int off, int len) {
					bytes += len;
				}

				@Override
				public void close() throws IOException {
					// The count is recorded at close, so a file is counted only once it is closed.
					written.add(bytes);
					super.close();
				}
			};
		}

		@Override
		public FileInputStream openFileInput(String name) throws FileNotFoundException {
			return new FileInputStream("/dev/zero") {
				@Override
				public int read(byte[] b, int off, int len) {
					// Reports every requested byte as read without filling the buffer and never
					// returns −1, so reads finish at once and do no real I/O.
					return len;
				}
			};
		}
	}

	@Test
	public void sdCardRunWritesUnderExternalStorageAndCleansUp() {
		select(SD_CARD);
		run();
		assertEquals(test.getString(R.string.complete), text(test, R.id.result));
		// DIR_NAME is used as a path as given. An empty array from list() shows that the folder
		// exists and that its files were removed.
		assertEquals(0, new File(MemActivity.DIR_NAME).list().length);
	}

	@Test
	public void cancellingLeavesNotCompleteAndDeletesTheFiles() {
		select(INTERNAL);
		test.findViewById(R.id.memcurve_calc).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		// Cancelling the progress dialog is how a user stops the run. The result text leaves
		// not_run only once the worker reports back, which is what the wait polls for.
		progress.cancel();
		waitFor(() -> !text(test, R.id.result).equals(test.getString(R.string.not_run)));

		assertEquals(test.getString(R.string.not_complete), text(test, R.id.result));
		assertEquals(Color.RED, ((TextView) test.findViewById(R.id.result)).getCurrentTextColor());
		// A cancelled run must still delete whatever it had written.
		assertEquals(0, test.fileList().length);
	}

	@Test
	public void halfFullStorageShowsAnErrorAndRunsNothing() {
		// 12800 of 25600 blocks free means 50% used, which the click must refuse with the
		// mem_full_body alert before any progress dialog opens.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), BLOCKS, 12800, 12800);
		select(INTERNAL);
		test.findViewById(R.id.memcurve_calc).performClick();
		assertEquals(test.getString(R.string.mem_full_body),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertEquals(test.getString(R.string.not_run), text(test, R.id.result));
	}

	void select(int position) {
		((Spinner) test.findViewById(R.id.mem_type)).setSelection(position);
		// Idling the main looper runs the work that the selection posted, such as the spinner's
		// listener, before the caller reads texts that depend on it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	void run() {
		test.findViewById(R.id.memcurve_calc).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		// The click must open a showing ProgressDialog at once. That dialog closing is the signal
		// that the worker finished, so the wait polls for it.
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		waitFor(() -> !progress.isShowing());
	}
}
