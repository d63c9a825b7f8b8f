/*
 * Measures storage write and read throughput at rising fill levels of internal memory, the SD card
 * or a custom path chosen from a spinner. updateMemValues sizes each test file as one CHUNKS-th of
 * capacity, and Run starts a worker thread that writes and then reads up to FILE_COUNT files per
 * run, RUN_COUNT times, storing MiB/s per run and file and deleting the files after each run.
 * Progress reaches the dialog through mHandler, and mUpdateResults and mError finish on the UI
 * thread. Cancelling the dialog clears sCalcInProgress, which the loops poll before each file, and
 * View hands the result arrays to ViewResults.
 */
package com.evdaro.performance.memcurve;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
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

/**
 * The menu item that deals with the memory curve performance analysis
 */
public class MemActivity extends Activity
{
	/**
	 * Capacity is split into 20 equal file sizes, so file column i stands for a fill level of
	 * (i+1)*5% of the medium.
	 */
	public static final int CHUNKS = 20;
	static final int FILE_COUNT = 18;
	static final int RUN_COUNT = 5;
	/**
	 * Run is refused once percentUsed reaches this value.
	 */
	static final int MAX_USED = 50;
	/**
	 * Every write and read moves exactly this many bytes from or into one buffer.
	 */
	static final int BLOCK_SIZE = 8192;
	
	static final String TYPE = "memcurve";
	
	/**
	 * Static, so it outlives this instance; the posted Runnables check it for null before use.
	 */
	static ProgressDialog sProgress = null;
	
	/**
	 * All in bytes: fileSize is capacity / CHUNKS, and usedSpace is capacity minus the value
	 * Util.getFilesize returns for the chosen medium.
	 */
	long fileSize, totalSpace, usedSpace;
	
	/**
	 * percentComplete is written by the worker thread and read by mHandler on the UI thread.
	 */
	int  percentComplete, percentUsed;
	boolean completed;
	String writeData;
	byte writeDataByte[];
	String [] fn;
	/**
	 * Indexed [run][file] in MiB/s, with -1 for files that were skipped; allocated once in
	 * onCreate and overwritten in place by each test.
	 */
	double [][] write_results;
	double [][] read_results;
	
	TextView mTotalSpace, mUsedSpace, mPercentUsed, mFileSize, mResult;
	EditText mLocation;
	TextView mLocationLabel;
	Button mRun, mView;
	Spinner sMemoryType;
	
	/**
	 * Stays null until an external test builds the file list, which cleanUpExt relies on.
	 */
	File out[];
	
	int mPos;
	
	/**
	 * Volatile because the worker sets and polls it while the cancel listener clears it from the
	 * UI thread.
	 */
	static volatile boolean sCalcInProgress = false;
	static final String DIR_NAME = Environment.getExternalStorageDirectory().getPath() + "/sprint.performance/data";
	
	/**
	 * Built during construction on the main thread, so handleMessage runs there; the worker sends
	 * an empty message after each file and the new value is read from percentComplete.
	 */
	final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            sProgress.setProgress(percentComplete);
        }
    };
    
    /**
     * Posted once the worker ends; when completed is false (cancelled or failed), it deletes the
     * leftover test files, choosing the cleanup by the spinner's current text.
     */
    final Runnable mUpdateResults = new Runnable() {
    	@Override
    	public void run() {
    		if (sProgress != null) {
    			if (!isFinishing()) {
    				if (completed) {
    					mResult.setText(getString(R.string.complete));
    					mResult.setTextColor(Color.GREEN);
    				} else {
    					mResult.setText(getString(R.string.not_complete));
    					mResult.setTextColor(Color.RED);
    					if (sMemoryType.getSelectedItem().toString().equals("Internal Memory"))
    					{
    						cleanUpInt();
    					} else
    					{
    						cleanUpExt();
    					}
    				}
    				sProgress.dismiss();
    			} 
    		}
    	}
    };
    
    /**
     * Posted when external storage is not mounted; mUpdateResults is still posted afterwards, but
     * it finds the dialog already dismissed.
     */
    final Runnable mError = new Runnable() {
    	@Override
    	public void run() {
    		if (sProgress != null) {
    			if (sProgress.isShowing() && !isFinishing()) {
    				AlertDialog d = new AlertDialog.Builder(MemActivity.this)
    					.setTitle(getString(R.string.error))
    					.setMessage(getString(R.string.sd_card_mount))
    			  		.setNegativeButton(android.R.string.ok, null)
    			  		.create();
    				d.show();
    				sProgress.dismiss();
    			}
    		}
    	}
    };
	
	/**
	 * Sets up the spinner and buttons for the memory test
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.memcurve);
		
		//change the color of the top bar
		View title = getWindow().findViewById(android.R.id.title);
	    if (title != null) {
	        ViewParent parent = title.getParent();
	        if (parent != null && parent instanceof View) { 
	            View parentView = (View)parent;
	            parentView.setBackgroundColor(Color.BLACK);
	        }
	    }
 	    
	    //set up the result storage
		write_results = new double[RUN_COUNT][FILE_COUNT];
		read_results = new double[RUN_COUNT][FILE_COUNT];
		fn = new String[FILE_COUNT];
	    
	    percentComplete = 0;
	    mPos = 0;
		completed = false;
		
		mTotalSpace = (TextView)findViewById(R.id.total_space);
		mUsedSpace = (TextView)findViewById(R.id.used_space);
		mPercentUsed = (TextView)findViewById(R.id.percent_used);
		mFileSize = (TextView)findViewById(R.id.file_size);
		mResult = (TextView)findViewById(R.id.result);
		mResult.setText(getString(R.string.not_run));
		
		sMemoryType = (Spinner)findViewById(R.id.mem_type);
		mLocation = (EditText)findViewById(R.id.custom_location);
		mLocationLabel = (TextView)findViewById(R.id.location_label);
		
		mRun = (Button)findViewById(R.id.memcurve_calc);
		mView = (Button)findViewById(R.id.memcurve_view);
		
		//create list for user choice (phone, SD card or custom location)
		ArrayAdapter<CharSequence> adapterType = ArrayAdapter.createFromResource(this, R.array.memory, android.R.layout.simple_spinner_item);
		adapterType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sMemoryType.setAdapter(adapterType);
		
		sMemoryType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int pos, long row)
			{
				mPos = pos;
				// Position 2 is the custom location, matching the branch order in updateMemValues.
				if (pos == 2)
				{
					mLocationLabel.setVisibility(View.VISIBLE);
					mLocation.setVisibility(View.VISIBLE);
				} else
				{
					mLocationLabel.setVisibility(View.GONE);
					mLocation.setVisibility(View.GONE);
				}
				updateMemValues(pos);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{
				
			}
		});
		
		mRun.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// With 50, a medium at 49% used can still be tested, but one at 50% cannot.
				if (percentUsed < MAX_USED)
				{
					go();
				} else 
				{
					AlertDialog d = new AlertDialog.Builder(MemActivity.this)
						.setTitle(getString(R.string.error))
						.setMessage(getString(R.string.mem_full_body))
				  		.setNegativeButton(android.R.string.ok, null)
				  		.create();
					d.show();
				}
			}
		});
		
		mView.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			@TargetApi(16)
	        public void onClick(View v)
	        {
				MemResult r = new MemResult();
				r.type = TYPE;
				r.runId = (int)(Math.random() * 1000000);
				r.read_results = read_results;
				r.write_results = write_results;
				// SD card and custom location both report memoryType 1.
				if (sMemoryType.getSelectedItem().toString().equals("Internal Memory"))
				{
					r.memoryType = 0;
				} else 
				{
					r.memoryType = 1;
				}
				
				// Version 16 or later is needed for makeScaleUpAnimation and for startActivity
				// with an options Bundle.
				if (Build.VERSION.SDK_INT > 15)
				{
					ActivityOptions ap = ActivityOptions.makeScaleUpAnimation(v, 0, 0, 0, 0);
					Bundle b = ap.toBundle();
					Intent i = new Intent(MemActivity.this, ViewResults.class);
					i.putExtra(ViewResults.RESULTS, r);
					startActivity(i, b);
				} else
				{
					Intent i = new Intent(MemActivity.this, ViewResults.class);
					i.putExtra(ViewResults.RESULTS, r);
					startActivity(i);
				}
	        }
        });
	    
	    if (Build.VERSION.SDK_INT > 10)
	        setActionBar();
	}
	
	//if the version is 3.0 (HONEYCOMB) or above then enable the home button in the Action Bar
	@TargetApi(11)
	private void setActionBar()
	{
	    ActionBar aBar = getActionBar();
	    aBar.setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    switch (item.getItemId())
	    {
	        case android.R.id.home: //if the home button was pressed
	            Intent i = new Intent(this, DevicePerformance.class);
	            // CLEAR_TOP returns to an existing main screen instead of stacking a new one on
	            // top.
	            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            startActivity(i);
	            return true;
	        default:
	        	return super.onOptionsItemSelected(item);
	    }
	}
	
	//starts the testing
	private void go()
	{
		// Refreshed so that fileSize and percentUsed match current free space and the current
		// custom path text before the worker reads them.
		updateMemValues(mPos);
		sCalcInProgress = true;
		completed = false;
		sProgress = new ProgressDialog(this);
        sProgress.setIndeterminate(false);
        // Cancelling runs Dismiss, which stops the loops at the next file.
        sProgress.setCancelable(true);
        sProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        sProgress.setMessage(getString(R.string.testing_mem_curve));
        sProgress.setTitle(getString(R.string.testing_title));
        sProgress.setOnCancelListener(new Dismiss());
        sProgress.show();
        sProgress.setProgress(1);
        
        new Thread(new Runnable()
    	{
        	@Override
        	public void run()
        	{
        		try 
        		{
        			// The branch is picked by item text, while updateMemValues uses the position;
        			// both must refer to the same entries of R.array.memory, and any other text
        			// uses the default SD directory.
        			if (sMemoryType.getSelectedItem().toString().equals("Internal Memory"))
        			{
        				calcMemCurveInt();
        			} else if (sMemoryType.getSelectedItem().toString().equals("Custom Location"))
        			{
        				calcMemCurveExt(mLocation.getText().toString());
        			} else
        			{
        				calcMemCurveExt(null);
        			}
				} catch (IOException e) 
				{
					// An invalid custom path ends up here; the dialog must be shown on the UI
					// thread, but the cleanup runs on the worker.
					Log.e(Util.TAG, "can't write to file", e);
					runOnUiThread(new Runnable(){
						@Override
						public void run()
						{
							if (!isFinishing())
							{
								AlertDialog d = new AlertDialog.Builder(MemActivity.this)
									.setTitle(getString(R.string.error))
									.setMessage(getString(R.string.invalid_location))
							  		.setNegativeButton(android.R.string.ok, null)
							  		.create();
								d.show();
							}
						}
					});
					if (sMemoryType.getSelectedItem().toString().equals("Internal Memory"))
					{
						cleanUpInt();
					} else
					{
						cleanUpExt();
					}
				}
        		
        		// Cleared before posting, and completed stays false after a cancel or an error, so
        		// mUpdateResults reports not complete and deletes the files.
        		sCalcInProgress = false;
        		mHandler.post(mUpdateResults);
        	}
    	}).start();
	}
	
	//Updates memory status
	private void updateMemValues(int pos)
	{
		
		// Position 0 is the SD card, 2 is the custom path, and any other position is internal
		// memory.
		if (pos == 0)
		{
			totalSpace = Util.getCapacity(Util.SD_CARD, null);
			usedSpace = totalSpace - Util.getFilesize(Util.SD_CARD, null);
		} else if (pos == 2)
		{
			totalSpace = Util.getCapacity(Util.CUSTOM_LOCATION, mLocation.getText().toString());
			usedSpace = totalSpace - Util.getFilesize(Util.CUSTOM_LOCATION, mLocation.getText().toString());
		} else 
		{
			totalSpace = Util.getCapacity(Util.INTERNAL_MEMORY, null);
			usedSpace = totalSpace - Util.getFilesize(Util.INTERNAL_MEMORY, null);
		}
		// Example: 16 GiB total and 7 GiB used gives 43. With a total of 0, the float division
		// yields NaN (0) or Infinity (Integer.MAX_VALUE), which blocks Run.
		percentUsed = (int) ((usedSpace * 100.0f) / totalSpace);
		// Example: 17179869184 / 20 = 858993459 bytes, about 819 MiB per file.
		fileSize = totalSpace / CHUNKS;
		
		mTotalSpace.setText(Formatter.formatFileSize(this, totalSpace));
		mUsedSpace.setText(Formatter.formatFileSize(this, usedSpace));
		mPercentUsed.setText(Integer.toString(percentUsed) + "%");
		mFileSize.setText(Formatter.formatFileSize(this, fileSize));
	}
	
	//calculates the memory profile but for the internal memory
	private void calcMemCurveInt() throws IOException
	{
		float count = 0, fractionComplete;
		double runTimeWrite, runTimeRead;
		double markDiff, markSizeD;
		long markSize;
		boolean hasMark = false;
		long startTimeWrite, startTimeRead;
		double runTime;
		//Random number seed
		Random dataGen = new Random(System.currentTimeMillis());
		String altData = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ!@#$%^&*()-=";
		writeData = "";
		
		// Fills 8128 chars with random values 0–254, followed by the 64-char tail, for 8192 chars
		// in all; getBytes uses the platform default charset.
		for (int i=0;i<BLOCK_SIZE-altData.length(); i++)
		{
			writeData += (char) dataGen.nextInt(255);
		}
		
		writeData += altData;
		writeDataByte = writeData.getBytes();
		
		for (int i=0; i<FILE_COUNT; i++)
		{
			// All names share one timestamp prefix and differ by index, so each of the 18 files in
			// a run is distinct.
			fn[i] = Long.toString(System.currentTimeMillis())+"_"+Integer.toString(i)+"_speedtest";
		}
		
		byte[] readData = new byte[BLOCK_SIZE];
		//calculate the block size used to write
		long size = fileSize;
		int i, j;
		// Example: 858993459 / 8192 = 104857 full blocks, with the remainder dropped.
		int iterations = (int) (size / BLOCK_SIZE);
		// The long divisions truncate before conversion, so sizeD is whole MiB (819 in the
		// example) and is used as the size in every speed figure.
		double sizeD = fileSize / 1024 / 1024;
		//find the leftover space we need to test
		markDiff = (percentUsed % 5) / 100.0;
		markSizeD = sizeD;
		int firstIteration = iterations;
		
		//if there is space left over that is less than a multiple of 5 percent 
		if (markDiff != 0)
		{
			hasMark = true;
			markSize = (long) (size * markDiff);
			markSizeD = markSize / 1024 / 1024;
			firstIteration = (int) (markSize / BLOCK_SIZE);
		}
		
		for (int k=0; k<RUN_COUNT; k++)
		{
			for (i=0; i<FILE_COUNT; i++)
			{
				if (sCalcInProgress)
				{
					// A file is tested only if its cumulative fill level (i+1)*fileSize reaches
					// current usage. Example: with 7 GiB used and 0.8 GiB files, columns 0–7 get
					// -1 and testing starts at column 8.
					if (usedSpace <= fileSize * (i + 1))
					{
						FileOutputStream fw = openFileOutput(fn[i], Context.MODE_PRIVATE);
						
						//the first written file only covers the leftover space
						if (hasMark)
						{
							startTimeWrite = System.currentTimeMillis();
							for (j=0; j<firstIteration; j++)
							{
								fw.write(writeDataByte, 0, BLOCK_SIZE);
							}
							runTime = (System.currentTimeMillis() - startTimeWrite);
							fw.close();
							// runTime is in milliseconds, so this is MiB per second; a run
							// measured at 0 ms gives Infinity.
							runTimeWrite = markSizeD / (runTime / 1000.0);
							write_results[k][i] = runTimeWrite;
							
							FileInputStream fr = openFileInput(fn[i]);

							startTimeRead = System.currentTimeMillis();
							for (j=0; j<firstIteration; j++)
							{
								// A short or failed read is only logged; the loop keeps going and
								// the time is still recorded.
								if (fr.read(readData, 0, BLOCK_SIZE) <= 0)
								{
									Log.e(Util.TAG, "Could not read data from internal memory device file");
								}
							}
							runTime = (System.currentTimeMillis() - startTimeRead);
							fr.close();
							runTimeRead = markSizeD / (runTime / 1000.0);
							read_results[k][i] = runTimeRead;
							
							hasMark = false;
						} else
						{
							startTimeWrite = System.currentTimeMillis();
							for (j=0; j<iterations; j++)
							{
								fw.write(writeDataByte, 0, BLOCK_SIZE);
							}
							runTime = (System.currentTimeMillis() - startTimeWrite);
							fw.close();
							runTimeWrite = sizeD / (runTime / 1000.0);
							write_results[k][i] = runTimeWrite;
							
							FileInputStream fr = openFileInput(fn[i]);

							startTimeRead = System.currentTimeMillis();
							for (j=0; j<iterations; j++)
							{
								if (fr.read(readData, 0, BLOCK_SIZE) <= 0)
								{
									Log.e(Util.TAG, "Could not read data from internal memory device file");
								}
							}
							runTime = (System.currentTimeMillis() - startTimeRead);
							fr.close();
							runTimeRead = sizeD / (runTime / 1000.0);
							read_results[k][i] = runTimeRead;
						}
					} else 
					{
						write_results[k][i] = -1;
						read_results[k][i] = -1;
					}
					
					count++;
					// Divides by 90 files in total. Example: after 45 files it reaches 50%.
					fractionComplete = count / ((FILE_COUNT * RUN_COUNT));
					percentComplete = (int)(fractionComplete*100);
					mHandler.sendMessage(mHandler.obtainMessage());
				} else
				{
					// On cancel, the files of the current run are deleted and completed stays
					// false.
					cleanUpInt();
					return;
				}
			}
			// Files are deleted after each run, so every run starts from the same fill level while
			// files pile up within a run.
			cleanUpInt();
		}
		completed = true;
	}
	
	//calculates the memory profile but for external memory
	private void calcMemCurveExt(String path) throws IOException
	{
		
		// Checked even when a custom path is chosen.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) 
		{
			float count = 0, fractionComplete;
			double markDiff;
			double runTimeWrite, runTimeRead;
			boolean hasMark = false;
			long markSize;
			long startTimeWrite, startTimeRead;
			double runTime;
			//Random number seed
			Random dataGen = new Random(System.currentTimeMillis());
			String altData = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ!@#$%^&*()-=";
			writeData = "";
			
			for (int i=0;i<BLOCK_SIZE-altData.length(); i++)
			{
				writeData += (char) dataGen.nextInt(255);
			}
			
			writeData += altData;
			writeDataByte = writeData.getBytes();
			
			for (int i=0; i<FILE_COUNT; i++)
			{
				fn[i] = Long.toString(System.currentTimeMillis())+"_"+Integer.toString(i)+"_speedtest";
			}
			
			byte[] readData = new byte[BLOCK_SIZE];
			//Calculate the iterations for write
			long size = fileSize;
			int i, j;
			int iterations = (int) (size / BLOCK_SIZE);
			double sizeD = fileSize / 1024 / 1024;
			
			//to find the leftover space we need to test
			markDiff = (percentUsed % 5) / 100.0;
			int firstIteration = iterations;
			
			if (markDiff != 0)
			{
				hasMark = true;
				markSize = (long) (size * markDiff);
				firstIteration = (int) (markSize / BLOCK_SIZE);
			}
			
			File dir;
			if (path == null)
			{
				dir = new File(DIR_NAME);
			} else
			{
				dir = new File(path);
			}
			// Creates the target directory chain before any file in it is opened.
			dir.mkdirs();
			dir.createNewFile();
			
			out = new File[FILE_COUNT];
			
			if (path == null)
			{
				for (i=0; i<FILE_COUNT; i++)
				{
					out[i] = new File(DIR_NAME, fn[i]);
				}
			} else
			{
				for (i=0; i<FILE_COUNT; i++)
				{
					out[i] = new File(path, fn[i]);
				}
			}
			
	
			for (int k=0; k<RUN_COUNT; k++)
			{
				for (i=0; i<FILE_COUNT; i++)
				{
					if (sCalcInProgress)
					{
						//if the files you are writing will fill the memory
						if (usedSpace <= fileSize * (i + 1))
						{
							//Create the write file
							FileOutputStream fw = new FileOutputStream(out[i]);
							
							//the first written file only covers the leftover space and gets no result
							if (hasMark)
							{
								startTimeWrite = System.currentTimeMillis();
								for (j=0; j<firstIteration; j++)
								{
									fw.write(writeDataByte, 0, BLOCK_SIZE);
								}
								runTime = (System.currentTimeMillis() - startTimeWrite);
								fw.close();
								
								write_results[k][i] = -1;
								read_results[k][i] = -1;
								hasMark = false;
							} else
							{
								//calculate the time to write
								startTimeWrite = System.currentTimeMillis();
								for (j=0; j<iterations; j++)
								{
									fw.write(writeDataByte, 0, BLOCK_SIZE);
								}
								runTime = (System.currentTimeMillis() - startTimeWrite);
								fw.close();
								runTimeWrite = sizeD / (runTime / 1000.0);
								write_results[k][i] = runTimeWrite;
								
								//Create the read file
								FileInputStream fr = new FileInputStream(out[i]);
		
								//calculate the time to read
								startTimeRead = System.currentTimeMillis();
								for (j=0; j<iterations; j++)
								{
									if (fr.read(readData, 0, BLOCK_SIZE) <= 0)
									{
										Log.e(Util.TAG, "Could not read data from SD device file");
									}
								}
								runTime = (System.currentTimeMillis() - startTimeRead);
								fr.close();
								runTimeRead = sizeD / (runTime / 1000.0);
								read_results[k][i] = runTimeRead;
							}
						} else 
						{
							Log.e(Util.TAG,"space full");
							write_results[k][i] = -1;
							read_results[k][i] = -1;
						}
						
						count++;
						fractionComplete = count / ((FILE_COUNT * RUN_COUNT));
						percentComplete = (int)(fractionComplete*100);
						mHandler.sendMessage(mHandler.obtainMessage());
					} else
					{
						cleanUpExt();
						return;
					}
				}
				cleanUpExt();
			}
			completed = true;
		} else
		{
			// Nothing is written and completed stays false, so the files are not created and out
			// may still be null at cleanup.
			mHandler.post(mError);
		}
	}
	
	/**
	 * Deletes by the names in fn from the app's private file area; names that were never written
	 * are simply absent.
	 */
	private void cleanUpInt()
	{
		for (int i=0; i<FILE_COUNT; i++)
		{
			deleteFile(fn[i]);
		}
	}
	
	private void cleanUpExt()
	{
		// Null when no external test has built the file list yet, for example after the
		// not-mounted path.
		if (out != null)
		{
			for (int i=0; i<FILE_COUNT; i++)
			{
				out[i].delete();
			}
		}
	}
	
	//if the testing gets canceled
	private class Dismiss implements DialogInterface.OnCancelListener
	{
		@Override
		public void onCancel(DialogInterface dialog)
		{
			// The file currently being written or read is finished first; the loops stop when they
			// check the flag before the next file.
			completed = false;
			sCalcInProgress = false;
		}
	}
}
