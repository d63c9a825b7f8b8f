/*
 * Runs a storage speed benchmark: the user picks internal memory, the SD card or a custom
 * directory, a file size and a run count, and a background thread writes and then reads that many
 * files, timing each pass in MB/s. Min and max speeds are kept in static fields as each pass
 * finishes, and every speed is appended to two vectors. When the thread ends it posts
 * mUpdateResults to the main thread, which computes the means, shows them and copies everything
 * into the shared Util.r record. The save button later hands Util.r to MemoryPostResults, and any
 * spinner change calls resetValues to zero the figures and replace both vectors before the next
 * run.
 */
package com.evdaro.performance.memory;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.format.Formatter;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.evdaro.performance.DevicePerformance;
import com.evdaro.performance.R;
import com.evdaro.performance.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

/**
 * Holds both the screen and the benchmark logic; the worker thread it starts writes to the vectors
 * and static figures, and only the main thread reads them back, after the worker posts
 * mUpdateResults.
 */
public class BenchmarkTesting extends Activity {

	TextView sdCardSpace;
	TextView internalSpace;
	TextView locationLabel;
	EditText customLocation;
	Spinner s_size;
	Spinner s_iterations;
	Spinner s_type;
	Button mSave;
	ProgressDialog pd;
	TextView maxWriteView;
	TextView minWriteView;
	TextView meanWriteView;
	TextView maxReadView;
	TextView minReadView;
	TextView meanReadView;

	// Media writing
	String writeData;
	/**
	 * Byte form of writeData, rebuilt by the worker thread at the start of each run and written
	 * block by block by both test methods.
	 */
	byte[] writeDataByte;
	/**
	 * Label of the selected storage type; the start handler, runMemTest and its worker all compare
	 * it against the literal item strings.
	 */
	String type;

	// Handler
	final Handler mHandler = new Handler();

	// Results
	static double maxWrite;
	/**
	 * Static, so these figures are shared by every instance of this activity; 0 also serves as the
	 * unset marker that the min comparisons check for.
	 */
	static double minWrite;
	static double meanWrite;
	static double maxRead;
	static double minRead;
	static double meanRead = 0;
	/**
	 * Per-run speeds in MB/s, appended to by the worker and summed by mUpdateResults;
	 * write_results has no initializer, so resetValues must have run before a test appends to it.
	 */
	Vector<Double> write_results;
	Vector<Double> read_results = new Vector<Double>();

    // test type
    String TYPE = "memory";

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.memory);

		// Black background behind the window title
		View title = getWindow().findViewById(android.R.id.title);

		// The title view and its parent are both checked before recoloring, since either may be
		// absent.
		if (title != null) {
			ViewParent parent = title.getParent();
			if (parent != null && parent instanceof View) {
				View parentView = (View) parent;
				parentView.setBackgroundColor(Color.BLACK);
			}
		}

		// Display space
		sdCardSpace = (TextView) findViewById(R.id.sdCardSpace);
		// Free space on each medium, turned into a readable size string by Formatter.
		sdCardSpace.setText(Formatter.formatFileSize(this, Util.getFilesize(Util.SD_CARD, null)));

		internalSpace = (TextView) findViewById(R.id.internalSpace);
		internalSpace.setText(Formatter.formatFileSize(this, Util.getFilesize(Util.INTERNAL_MEMORY, null)));

        // for custom location
        locationLabel = (TextView) findViewById(R.id.location_label);
        customLocation = (EditText) findViewById(R.id.custom_location);

		// Media Type
		s_type = (Spinner) findViewById(R.id.type);
		final ArrayAdapter<CharSequence> adapter_type = ArrayAdapter
				.createFromResource(this, R.array.memory,
						android.R.layout.simple_spinner_item);
		adapter_type
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		s_type.setAdapter(adapter_type);
		s_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(final AdapterView<?> parent, final View v,
					final int pos, final long row) {
				// Changing the storage type discards earlier results, so figures from different
				// media are never mixed.
				resetValues();
                // Only the custom option shows the path label and field; GONE hides them without
                // leaving empty space in the layout.
                if (pos == 2) { // custom memory, show label & EditText
                    locationLabel.setVisibility(View.VISIBLE);
                    customLocation.setVisibility(View.VISIBLE);
                } else {
                    locationLabel.setVisibility(View.GONE);
                    customLocation.setVisibility(View.GONE);
                }
			}

			public void onNothingSelected(final AdapterView<?> arg0) {
			}
		});

		// Data File Size
		s_size = (Spinner) findViewById(R.id.size);
		final ArrayAdapter<CharSequence> adapter_size = ArrayAdapter
				.createFromResource(this, R.array.dataSize,
						android.R.layout.simple_spinner_item);
		adapter_size
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		s_size.setAdapter(adapter_size);
		s_size.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(final AdapterView<?> parent, final View v,
					final int pos, final long row) {
				resetValues();
			}

			public void onNothingSelected(final AdapterView<?> arg0) {
			}
		});

		// Iterations
		s_iterations = (Spinner) findViewById(R.id.Iterations);
		final ArrayAdapter<CharSequence> adapter_iterations = ArrayAdapter
				.createFromResource(this, R.array.iterations,
						android.R.layout.simple_spinner_item);
		adapter_iterations
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		s_iterations.setAdapter(adapter_iterations);
		s_iterations.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(final AdapterView<?> parent, final View v,
					final int pos, final long row) {
				resetValues();
			}

			public void onNothingSelected(final AdapterView<?> arg0) {
			}
		});

		// Text Views
        maxWriteView = (TextView) findViewById(R.id.maxWriteSpeed);
		minWriteView = (TextView) findViewById(R.id.minWriteSpeed);
		meanWriteView = (TextView) findViewById(R.id.meanWriteSpeed);
		maxReadView = (TextView) findViewById(R.id.maxReadSpeed);
		minReadView = (TextView) findViewById(R.id.minReadSpeed);
		meanReadView = (TextView) findViewById(R.id.meanReadSpeed);

		// Buttons
		final Button start = (Button) findViewById(R.id.startTest);
		start.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				final String sel_size = s_size.getSelectedItem().toString();
				// The selected size label ends in a two-character unit, so dropping it leaves the
				// number, e.g. "16MB" gives 16; free space is divided by 1024 twice so both sides
				// are in MB.
				final long size = Integer.parseInt(sel_size.substring(0, sel_size.length()-2));
                long freeInt = Util.getFilesize(Util.INTERNAL_MEMORY, null) / 1024 / 1024; // MB
				long freeSd = Util.getFilesize(Util.SD_CARD, null)/1024/1024;
                type = s_type.getSelectedItem().toString();
                Log.d(Util.TAG,"freespace "+Long.toString(freeInt));
                Log.d(Util.TAG,"size "+Long.toString(size));
				// Internal and SD runs need strictly more free MB than the file size; a custom
				// location skips this check, and a bad path surfaces later as the invalid-location
				// alert.
				if (type.equals("Internal Memory") && freeInt > size) {
					runMemTest();
					// Save is enabled as soon as the run is launched, because runMemTest returns
					// at once and the work continues on its own thread.
					mSave.setEnabled(true);
				} else if (type.equals("SD Card") && freeSd > size) {
					runMemTest();
					mSave.setEnabled(true);
				} else if (type.equals("Custom Location")) {
                    runMemTest();
                    mSave.setEnabled(true);
                } else {
                    AlertDialog d = new AlertDialog.Builder(BenchmarkTesting.this).setTitle(
                            getString(R.string.error)).setMessage(
                            getString(R.string.free_memory)).setNegativeButton(
                            android.R.string.ok, null).create();
                    d.show();
                }
			}
		});

		// Hidden and disabled until a test has been started from the start button.
		mSave = (Button) findViewById(R.id.save);
        mSave.setVisibility(View.GONE);
		mSave.setEnabled(false);
		mSave.setOnClickListener(new View.OnClickListener() {

			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			public void onClick(View v) {
                // The ActivityOptions scale-up animation needs API 16, so older devices start the
                // results screen without it; both branches pass the shared Util.r record.
                if(Build.VERSION.SDK_INT > 15) {
                    ActivityOptions ap = ActivityOptions.makeScaleUpAnimation(v, 0, 0, 0, 0);
                    Bundle b = ap.toBundle();
                    Intent i = new Intent(BenchmarkTesting.this,
                            MemoryPostResults.class);
                    i.putExtra(MemoryPostResults.EXTRA_RESULTS, Util.r);
                    startActivity(i, b);

                } else {
                    Intent i = new Intent(BenchmarkTesting.this,
                            MemoryPostResults.class);
                    i.putExtra(MemoryPostResults.EXTRA_RESULTS, Util.r);
                    startActivity(i);
                }

            }
		});

        // The action bar exists from API 11, so setActionBar is called only on those versions.
        if(Build.VERSION.SDK_INT > 10)
            setActionBar();
	}

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = false;

        switch (item.getItemId())
        {
            case android.R.id.home:
                // CLEAR_TOP returns to an existing DevicePerformance instance in the task and
                // finishes the activities above it, instead of stacking a new copy.
                Intent i = new Intent(this, DevicePerformance.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

	/**
	 * Posted through mHandler so it runs on the main thread, where views may be touched; the guard
	 * skips all work if the dialog is missing or already closed, or the activity is finishing.
	 */
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
            if (pd != null && pd.isShowing() && !isFinishing()) {
                double read_sum = 0;
                double write_sum = 0;

                for (final double rresult : read_results) {
                    read_sum = read_sum + rresult;
                }
                // Arithmetic mean over every run, e.g. reads of 30, 40 and 50 MB/s give 40; if no
                // run was recorded the size is 0 and the double division yields NaN.
                meanRead = read_sum / read_results.size();

                for (final double wresult : write_results) {
                    write_sum = write_sum + wresult;
                }
                meanWrite = write_sum / write_results.size();

                maxWriteView.setText(Util.mNumberFormat.format(maxWrite) + " MB/s");
                minWriteView.setText(Util.mNumberFormat.format(minWrite) + " MB/s");
                meanWriteView.setText(Util.mNumberFormat.format(meanWrite) + " MB/s");

                maxReadView.setText(Util.mNumberFormat.format(maxRead) + " MB/s");
                minReadView.setText(Util.mNumberFormat.format(minRead) + " MB/s");
                meanReadView.setText(Util.mNumberFormat.format(meanRead) + " MB/s");

                // Util.r holds these vector objects, so a later resetValues, which assigns fresh
                // vectors, leaves the stored lists untouched.
                Util.r.type = TYPE;
                Util.r.write = write_results;
                Util.r.read = read_results;

                final String sel_size = s_size.getSelectedItem().toString();

                Util.r.fileSize = sel_size;
                final String type = s_type.getSelectedItem().toString();

                // Means are filed under the field for the tested medium, so the record can carry
                // internal, SD and custom averages from separate runs; capacity and free space are
                // measured after the test has returned.
                if (type.equals("Internal Memory")) {
                    Util.r.memoryType = Util.INTERNAL_MEMORY;
                    Util.r.intWriteAvg = meanWrite;
                    Util.r.intReadAvg = meanRead;
                    Util.r.totalMemory = Util.getCapacity(Util.r.memoryType,null);
                    Util.r.freeMemory = Util.getFilesize(Util.r.memoryType,null);
                } else {
                    if (type.equals("Custom Location")) {
                        Util.r.memoryType = Util.CUSTOM_LOCATION;
                        Util.r.customPath = customLocation.getText().toString();
                        Util.r.custWriteAvg = meanWrite;
                        Util.r.custReadAvg = meanRead;
                        Util.r.totalMemory = Util.getCapacity(Util.r.memoryType,Util.r.customPath);
                        Util.r.freeMemory = Util.getFilesize(Util.r.memoryType,Util.r.customPath);
                    } else {
                        Util.r.memoryType = Util.SD_CARD;
                        Util.r.sdWriteAvg = meanWrite;
                        Util.r.sdReadAvg = meanRead;
                        Util.r.totalMemory = Util.getCapacity(Util.r.memoryType,null);
                        Util.r.freeMemory = Util.getFilesize(Util.r.memoryType,null);
                    }
                }
                // Dismissed only after the record is filled, so the dialog covers the whole run
                // including result collection.
                pd.dismiss();
            }
		}
	};

	/**
	 * Shows a non-cancelable horizontal progress dialog whose message names the medium, then does
	 * all file work on a new thread; that thread sets the dialog's progress as each pass
	 * completes.
	 */
	private void runMemTest() {
		type = s_type.getSelectedItem().toString();
		if (type.equals("Internal Memory")) {
			pd = new ProgressDialog(BenchmarkTesting.this);
			pd.setIndeterminate(false);
			pd.setCancelable(false);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setMessage(getString(R.string.testing_internal_memory));
			pd.setTitle(getString(R.string.testing_title));
			pd.show();
		} else if (type.equals("Custom Location")) {
            pd = new ProgressDialog(BenchmarkTesting.this);
            pd.setIndeterminate(false);
            pd.setCancelable(false);
            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pd.setMessage(getString(R.string.testing_custom));
            pd.setTitle(getString(R.string.testing_title));
            pd.show();
        } else {
			pd = new ProgressDialog(BenchmarkTesting.this);
			pd.setIndeterminate(false);
			pd.setCancelable(false);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setMessage(getString(R.string.testing_sd_card));
			pd.setTitle(getString(R.string.testing_title));
			pd.show();
		}

		// Run the test
		final Thread t = new Thread(new Runnable() {
			public void run() {

                // Builds one 8192-character block: 8128 random characters in the range 0 to 254,
                // followed by the 64-character fixed string; seeding from the clock gives
                // different content on each run.
                Random dataGen = new Random(System.currentTimeMillis());
                String altData = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ!@#$%^&*()-=";
                writeData = "";
                for (int i=0; i<8192-altData.length(); i++) {
                    writeData += (char)(dataGen.nextInt(255));
                }
                writeData += altData;
				// getBytes uses the platform default charset, so characters above 127 can encode
				// to more than one byte; the tests write only the first blockSize bytes of this
				// array.
				writeDataByte = writeData.getBytes();

				final String sel_size = s_size.getSelectedItem().toString();
				final String sel_iterations = s_iterations.getSelectedItem().toString();

                if (type.equals("Internal Memory")) {
					try {
						// Moves the bar off zero straight away so the dialog shows that the run
						// has begun.
						pd.setProgress(1);
						startInMemTest(sel_size, sel_iterations);

					} catch (final IOException e) {
						e.printStackTrace();
					}
                } else if (type.equals("Custom Location")) {
                    try {
                        pd.setProgress(1);
                        final String path = customLocation.getText().toString();
                        startSDMemTest(sel_size, sel_iterations, path);
                    } catch (IOException e) {
                        // The IOException is reported through runOnUiThread, because dialogs must
                        // be created on the main thread, not on this worker.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                final AlertDialog d1 = new AlertDialog.Builder(BenchmarkTesting.this).setTitle(
                                        getString(R.string.error)).setMessage(
                                        getString(R.string.invalid_location)).setNegativeButton(
                                        android.R.string.ok, null).create();
                                d1.show();
                            }
                        });
                        e.printStackTrace();
                    }
                } else {
					try {
						pd.setProgress(1);
						startSDMemTest(sel_size, sel_iterations, null);
					} catch (final IOException e) {
						e.printStackTrace();
					}
                }

				// Posted whether or not the test threw, so whatever results were collected are
				// shown and the dialog is dismissed.
				mHandler.post(mUpdateResults);
			}

		});
		t.start();
	}

    /**
     * @param directory if null, use default location
     */
	private void startSDMemTest(String sSize, final String sIterations, String directory)
			throws IOException {

		// Every file is written in full, then each is read back, and all are deleted at the end;
		// external storage must be mounted even when a custom directory is given, otherwise only
		// an alert is shown and no results are added.
		final int runCount = Integer.parseInt(sIterations);
		final String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
            // Drops the two-character unit suffix, e.g. "32MB" gives 32.
            sSize = sSize.substring(0,sSize.length()-2);
			final int sizeMB = Integer.parseInt(sSize); // size of data file
			final String[] fn = new String[runCount];

            if (directory == null) {
                directory = Environment.getExternalStorageDirectory().toString()
                        + "/sprint.benchmark/data";
            }

			for (int i = 0; i < runCount; i++) {
				// Names combine the current time and the run index, so files in one run stay
				// distinct even if the clock has not advanced between them.
				fn[i] = Long.toString(System.currentTimeMillis())
						+ "_" + Integer.toString(i) + "_speedtest";
			}

			// Block size and read buffer
			final int blockSize = writeData.length();
			final byte[] readData = new byte[8192];

			// Determine how many blocks are needed to create a file of
			// 'size' MB.
			final int size = sizeMB * 1024 * 1024;
			// Integer division gives the block count, e.g. 16 MB = 16777216 bytes / 8192 = 2048
			// blocks; the int product limits sizeMB to below 2048 before it overflows.
			final int iterations = size / blockSize;
			double timeDiff;
			final double sizeD;
			float fractionComplete;
			int percentComplete;

			sizeD = sizeMB;

			final File dir = new File(directory);
			// Creates any missing directories along the path before the files are opened.
			dir.mkdirs();
			dir.createNewFile();

			final File[] out = new File[runCount];

			for (int i = 0; i < runCount; i++) {
				out[i] = new File(directory, fn[i]);
			}

			FileInputStream fr;
			FileOutputStream fw;

			long startTimeWrite;
			long startTimeRead;

			for (int i = 0; i < runCount; i++) {

				// Test Write
				fw = new FileOutputStream(out[i]);
				// Timing starts after the stream is opened and stops before close, so file
				// creation and the close itself fall outside the measured time.
				startTimeWrite = System.currentTimeMillis();

				for (int j = 0; j < iterations; j++) {
					fw.write(writeDataByte, 0, blockSize);
				}

				timeDiff = System.currentTimeMillis() - startTimeWrite;

				fw.close();
				// Speed in MB/s from elapsed milliseconds, e.g. 16 MB in 500 ms gives 16 / 0.5 =
				// 32.
				final double runTimeWrite = sizeD / (timeDiff / 1000);

				if (runTimeWrite > maxWrite) {
					maxWrite = runTimeWrite;
				}
				// minWrite is 0 after resetValues, so the first run always sets it; later runs
				// replace it only when slower.
				if (runTimeWrite < minWrite || minWrite == 0) {
					minWrite = runTimeWrite;
				}

				write_results.addElement(runTimeWrite);

				// Update progress
				fractionComplete = (i + 1F) / (runCount * 2);
				percentComplete = (int) (fractionComplete * 100);
				pd.setProgress(percentComplete);

			}

			// Test Read
			for (int i = 0; i < runCount; i++) {
				fr = new FileInputStream(out[i]);
				startTimeRead = System.currentTimeMillis();

				for (int j = 0; j < iterations; j++) {

					// Each read asks for blockSize bytes into the 8192-byte buffer; a short read
					// is not repeated, and a return of 0 or -1 is only logged.
					if ((fr.read(readData, 0, blockSize)) <= 0) {
						Log.e(Util.TAG,
								"Could not read data from SD device file");
					}

				}

				timeDiff = System.currentTimeMillis() - startTimeRead;

				fr.close();
				final double runTimeRead = sizeD / (timeDiff / 1000);

				if (runTimeRead > maxRead) {
					maxRead = runTimeRead;
				}
				if (runTimeRead < minRead || minRead == 0) {
					minRead = runTimeRead;
				}

				read_results.addElement(runTimeRead);

				// Update progress
				fractionComplete = 0.5F + (i + 1F) / (runCount * 2);
				percentComplete = (int) (fractionComplete * 100);
				pd.setProgress(percentComplete);

			}
			for (int i = 0; i < runCount; i++) {
				// Files are removed only after every read has finished, since the read loop
				// reopens each one by its File entry.
				out[i].delete();
			}

		} else {
			runOnUiThread(new Runnable() {
				public void run() {
					final AlertDialog d = new AlertDialog.Builder(BenchmarkTesting.this).setTitle(
							getString(R.string.error)).setMessage(
							getString(R.string.sd_card_mount)).setNegativeButton(
							android.R.string.ok, null).create();
					d.show();
				}
			});
		}

	}

	/**
	 * Follows the same write-then-read sequence as startSDMemTest, but the files live in the app's
	 * private internal storage, so there is no mount check or directory, and files are opened and
	 * deleted by name alone.
	 */
	private void startInMemTest(final String sSize, final String sIterations)
			throws IOException {

		final int runCount = Integer.parseInt(sIterations);
		final int sizeMB = Integer.parseInt(sSize.substring(0,sSize.length()-2)); // size of data file
		final String[] fn = new String[runCount];

		for (int i = 0; i < runCount; i++) {
			fn[i] = Long.toString(System.currentTimeMillis())
					+ "_" + Integer.toString(i) + "_speedtest";
		}

		// Block size and read buffer
		final int blockSize = writeData.length();
		final byte[] readData = new byte[8192];

		// Determine how many blocks are needed to create a file of
		// 'size' MB.
		final int size = sizeMB * 1024 * 1024;
		final int iterations = size / blockSize;

		final double sizeD = sizeMB;
		double timeDiff;
        float fractionComplete;
        int percentComplete;

		FileInputStream fr;
		FileOutputStream fw;

		long startTimeWrite;
		long startTimeRead;

		for (int i = 0; i < runCount; i++) {
			// MODE_PRIVATE creates or truncates the file and limits access to this app.
			fw = openFileOutput(fn[i], Context.MODE_PRIVATE);

			startTimeWrite = System.currentTimeMillis();

			for (int j = 0; j < iterations; j++) {
				fw.write(writeDataByte, 0, blockSize);
			}
			timeDiff = System.currentTimeMillis() - startTimeWrite;
			fw.close();
			final double runTimeWrite = sizeD / (timeDiff / 1000);

			if (runTimeWrite > maxWrite) {
				maxWrite = runTimeWrite;
			}
			if (runTimeWrite < minWrite || minWrite == 0) {
				minWrite = runTimeWrite;
			}

			write_results.addElement(runTimeWrite);

			// Update progress
			fractionComplete = (i + 1F) / (runCount * 2);
			percentComplete = (int) (fractionComplete * 100);
			pd.setProgress(percentComplete);
		}

		// Test Read
		for (int i = 0; i < runCount; i++) {
			// Reopens the same private file by the name it was written under above.
			fr = openFileInput(fn[i]);
			startTimeRead = System.currentTimeMillis();

			for (int j = 0; j < iterations; j++) {
				if ((fr.read(readData, 0, blockSize)) <= 0) {
					Log.e(Util.TAG, "Could not read data from internal memory device file");
				}
			}

			timeDiff = System.currentTimeMillis() - startTimeRead;

			fr.close();
			final double runTimeRead = sizeD / (timeDiff / 1000);

			if (runTimeRead > maxRead) {
				maxRead = runTimeRead;
			}
			if (runTimeRead < minRead || minRead == 0) {
				minRead = runTimeRead;
			}

			read_results.addElement(runTimeRead);

			// Update progress
			fractionComplete = 0.5F + (i + 1F) / (runCount * 2);
			percentComplete = (int) (fractionComplete * 100);
			pd.setProgress(percentComplete);
		}
		// deleteFile removes each private file by name once all reads are done.
		for (int i = 0; i < runCount; i++) {
			deleteFile(fn[i]);
		}

	}

	/**
	 * Zeroes the static figures, gives both result lists fresh vectors and shows 0.0MB/s in every
	 * view; it updates views, so it must run on the main thread, and it must run before a test
	 * because the tests append to write_results.
	 */
	private void resetValues() {
		maxWrite = 0;
		minWrite = 0;
		meanWrite = 0;
		maxRead = 0;
		minRead = 0;
		meanRead = 0;
		write_results = new Vector<Double>();
		read_results = new Vector<Double>();
		maxWriteView.setText(Double.toString(maxWrite) + "MB/s");
		minWriteView.setText(Double.toString(minWrite) + "MB/s");
		meanWriteView.setText(Double.toString(meanWrite) + "MB/s");
		maxReadView.setText(Double.toString(maxRead) + "MB/s");
		minReadView.setText(Double.toString(minRead) + "MB/s");
		meanReadView.setText(Double.toString(meanRead) + "MB/s");
	}
}
