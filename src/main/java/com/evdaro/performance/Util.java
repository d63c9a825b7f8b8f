/*
 * Reads device facts for a benchmark screen by running cat on kernel text files under /proc and
 * /sys, or getprop for the build string, and parsing what the process prints. Most readers cache
 * their result in a static field and only read again while that field is still zero or null, so a
 * read that leaves zero is retried on the next call. Free RAM and load average are read fresh on
 * every call. The storage helpers turn StatFs block counts into bytes for internal memory, the SD
 * card or a given path, postData sends form fields over HTTP, and the shared Results object r
 * carries benchmark numbers to other screens.
 */
package com.evdaro.performance;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParamBean;

public class Util {

	/**
	 * Cached readings, where zero (or null for the strings) means not read yet and makes the
	 * matching getter read again.
	 */
	static int sRam = 0;
	static int sCpu0Freq = 0;
	static int sCpu1Freq = 0;
	static double sBogomips0 = 0;
	static double sBogomips1 = 0;
	static int sNumCpus = 0;
	static String sAppVersion = null;
	static String sDeviceVersion = null;

	public static final String TAG = "DevicePerformance";
	public static final boolean STAND_ALONE = true;

	/**
	 * Both timeouts are in milliseconds, 30 seconds each, and are applied by postData before the
	 * request is sent.
	 */
	public static final int CONNECTION_TIMEOUT = 30 * 1000;
	public static final int CONNECTION_READ_TIMEOUT = 30 * 1000;
	/**
	 * Location codes for getFilesize and getCapacity. Any value other than 0 or 1 falls through to
	 * the path argument, which is how CUSTOM_LOCATION is served.
	 */
	public static final int INTERNAL_MEMORY = 0;
	public static final int SD_CARD = 1;
	public static final int CUSTOM_LOCATION = 2;

	/**
	 * Shows at most three fraction digits and no grouping, so 12.34567 formats as "12.346" and 5.0
	 * as "5".
	 */
	public static NumberFormat mNumberFormat = new DecimalFormat("####.###");
	/**
	 * Shared result holder that ViewResults reads field by field; a zero in it is shown there as
	 * no data.
	 */
	public static Results r = new Results();

	/**
	 * Finds the MemTotal line of /proc/meminfo, for example "MemTotal:   1024000 kB". Splitting on
	 * ':' gives "   1024000 kB", which is trimmed and split on spaces so the first token 1024000
	 * is parsed. The unit is not converted.
	 */
	public static int getTotalRam() {
		if (sRam == 0) {
			try {
				String[] args = { "/system/bin/cat", "/proc/meminfo" };

				ProcessBuilder cmd = new ProcessBuilder(args);

				Process process = cmd.start();
				InputStream is = process.getInputStream();
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader br = new BufferedReader(isr);

				String line;
				String[] strings;
				while ((line = br.readLine()) != null) {
					strings = line.split(":");
					if ("MemTotal".equals(strings[0].trim())) {
						sRam = Integer.parseInt(strings[1].trim().split(" ")[0].trim());
						break;
					}
				}
				is.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return sRam;
	}

	/**
	 * Parses the MemFree line in the same way as getTotalRam, but is not cached, so each call
	 * starts a new cat process. It returns 0 if the line is missing or the read fails.
	 */
	public static int getAvailableRam() {
		int ram = 0;
		try {
			String[] args = { "/system/bin/cat", "/proc/meminfo" };

			ProcessBuilder cmd = new ProcessBuilder(args);

			Process process = cmd.start();
			InputStream is = process.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);

			String line;
			String[] strings;
			while ((line = br.readLine()) != null) {
				strings = line.split(":");
				if ("MemFree".equals(strings[0].trim())) {
					ram = Integer.parseInt(strings[1].trim().split(" ")[0].trim());
					break;
				}
			}
			is.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return ram;
	}

	/**
	 * Joins every output line of cpu0's cpuinfo_max_freq, which the kernel reports in kHz. Empty
	 * output becomes -1, and because -1 is non-zero it is cached, so an unreadable file is not
	 * read again.
	 */
	public static int readCpuInfo() {
		if (sCpu0Freq == 0) {
			String result = "";

			try {
				String[] args = { "/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq" };

				ProcessBuilder cmd = new ProcessBuilder(args);

				Process process = cmd.start();
				InputStream is = process.getInputStream();
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader br = new BufferedReader(isr);

				String line;
				while ((line = br.readLine()) != null) {
					result += line;
				}
				is.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}

			result = result.trim();
			// Without this, parseInt would get an empty string after a failed read.
			if (result.length() == 0) {
				result = "-1";
			}
			sCpu0Freq = Integer.parseInt(result);
		}
		return sCpu0Freq;
	}

	/**
	 * Same as readCpuInfo but for cpu1, with its own cache field, so the two frequencies are read
	 * and cached separately.
	 */
	public static int readCpu2Info() {
		if (sCpu1Freq == 0) {
			String result = "";

			try {
				String[] args = { "/system/bin/cat", "/sys/devices/system/cpu/cpu1/cpufreq/cpuinfo_max_freq" };

				ProcessBuilder cmd = new ProcessBuilder(args);

				Process process = cmd.start();
				InputStream is = process.getInputStream();
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader br = new BufferedReader(isr);

				String line;
				while ((line = br.readLine()) != null) {
					result += line;
				}
				is.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}

			result = result.trim();
			if (result.length() == 0) {
				result = "-1";
			}
			sCpu1Freq = Integer.parseInt(result);
		}
		return sCpu1Freq;
	}

	/**
	 * Reads the kernel's range of possible CPUs and caches the count, which ViewResults uses to
	 * decide whether to read and show the second CPU.
	 */
	public static int getNumCpus() {
		if (sNumCpus == 0) {
			String result = "";

			try {
				String[] args = { "/system/bin/cat", "/sys/devices/system/cpu/possible" };

				ProcessBuilder cmd = new ProcessBuilder(args);

				Process process = cmd.start();
				InputStream is = process.getInputStream();
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader br = new BufferedReader(isr);

				String line;
				while ((line = br.readLine()) != null) {
					result += line;
				}
				is.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}

			// A range counts its ends and what lies between: "0-3" gives 4, and "0" gives 1. An
			// empty read still gives 1, because split returns one empty string.
			String count[] = result.trim().split("-");
			sNumCpus = count.length > 1 ? Integer.parseInt(count[1]) - Integer.parseInt(count[0]) + 1 : count.length;
		}
		return sNumCpus;
	}

	/**
	 * Takes the first BogoMIPS line in /proc/cpuinfo, which is the block listed first. For example
	 * "BogoMIPS\t: 38.40" splits into a key that trims to BogoMIPS and a value parsed as 38.4. If
	 * the line is missing the field stays 0 and the file is read again on the next call.
	 */
	public static double getBogoMips() {
		if (sBogomips0 == 0) {
			try {
				String[] args = { "/system/bin/cat", "/proc/cpuinfo" };

				ProcessBuilder cmd = new ProcessBuilder(args);

				Process process = cmd.start();
				InputStream is = process.getInputStream();
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader br = new BufferedReader(isr);

				String line;
				String[] strings;
				while ((line = br.readLine()) != null) {
					strings = line.split(":");
					if ("BogoMIPS".equals(strings[0].trim())) {
						sBogomips0 = Double.parseDouble(strings[1].trim());
						break;
					}
				}
				is.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return sBogomips0;
	}

	/**
	 * Scans /proc/cpuinfo for the "processor : 1" line and then takes the first BogoMIPS line
	 * after it, so a value belonging to processor 0 is skipped. If processor 1 is not listed, the
	 * result stays 0 and is retried next time.
	 */
	public static double getBogoMips2() {
		if (sBogomips1 == 0) {
			try {
				String[] args = { "/system/bin/cat", "/proc/cpuinfo" };

				ProcessBuilder cmd = new ProcessBuilder(args);

				Process process = cmd.start();
				InputStream is = process.getInputStream();
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader br = new BufferedReader(isr);

				boolean proc1 = false;
				String line;
				String[] strings;
				while ((line = br.readLine()) != null) {
					strings = line.split(":");
					// proc1 stays true once set, so the match only has to appear before the wanted
					// BogoMIPS line, not on it.
					if ("processor".equals(strings[0].trim()) && "1".equals(strings[1].trim())) {
						proc1 = true;
					}
					if ("BogoMIPS".equals(strings[0].trim()) && proc1) {
						sBogomips1 = Double.parseDouble(strings[1].trim());
						break;
					}
				}
				is.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return sBogomips1;
	}

	/**
	 * /proc/loadavg holds one line such as "0.52 0.58 0.59 1/230 1234", and the first field, 0.52,
	 * is parsed. Each line overwrites load, so the last line read wins. The value is not cached.
	 */
	public static double getLoadAvg() {
		double load = 0;
		try {
			String[] args = { "/system/bin/cat", "/proc/loadavg" };

			ProcessBuilder cmd = new ProcessBuilder(args);

			Process process = cmd.start();
			InputStream is = process.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);

			String line;
			while ((line = br.readLine()) != null) {
				load = Double.parseDouble(line.split(" ")[0].trim());
			}
			is.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return load;
	}

	/**
	 * Appends type to the action query of the upload address and posts postValues form-encoded.
	 * The handler logs whether the status is below 400 and then defers to BasicResponseHandler,
	 * which returns the body as a string and throws for status 300 and above. That exception is
	 * caught below, so a 3xx reply is logged as success yet returns the failure text.
	 */
	public static String postData(List<NameValuePair> postValues, String type) {
		String postUrl = "http://perf-results.example/performance/upload.php?action=";
		// Returned unchanged whenever encoding, the connection or the status check throws.
		String result = "Upload Failed.";
		HttpClient mClient = new DefaultHttpClient();
		// The timeouts must be set on the client's parameters before execute, since the request
		// uses those parameters.
		HttpConnectionParamBean pb = new HttpConnectionParamBean(mClient.getParams());
		pb.setSoTimeout(CONNECTION_READ_TIMEOUT);
		pb.setConnectionTimeout(CONNECTION_TIMEOUT);
		HttpPost httppost = new HttpPost(postUrl + type);
		try {
			httppost.setEntity(new UrlEncodedFormEntity(postValues));
			ResponseHandler<String> responseHandler = new BasicResponseHandler() {
				@Override
				public String handleResponse(HttpResponse response) throws HttpResponseException, IOException {
					if (response.getStatusLine().getStatusCode() < 400) {
						Log.d(TAG, "HTTP GET sucess");
					} else {
						Log.e(TAG, "HTTP GET failed");
					}
					return super.handleResponse(response);
				}
			};
			result = mClient.execute(httppost, responseHandler);

		} catch (ClientProtocolException e) {
			Log.e(TAG, "Protocol exception", e);
		} catch (IOException e) {
			Log.e(TAG, "IO exception", e);
		}
		return result;
	}

	/**
	 * Returns the bytes free to the app at the chosen location as available blocks times block
	 * size. For example, 250000 blocks of 4096 bytes gives 1024000000. The product is taken in
	 * long, so large cards do not overflow int.
	 */
	public static long getFilesize(int location, String path) {
		long size = -1;
		try {
			File mPath;
			if (location == INTERNAL_MEMORY) {
				mPath = Environment.getDataDirectory();
			} else if (location == SD_CARD) {
				mPath = Environment.getExternalStorageDirectory();
			} else {
				mPath = new File(path);
			}
			StatFs stat = new StatFs(mPath.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			size = availableBlocks * blockSize;
		} catch (IllegalArgumentException e) {
		}
		return size;
	}

	/**
	 * Same location choice and StatFs failure handling as getFilesize, but multiplies the total
	 * block count, so it returns the size of the whole file system rather than the free space.
	 */
	public static long getCapacity(int location, String path) {
		long capacity = -1;
		try {
			File mPath;
			if (location == INTERNAL_MEMORY) {
				mPath = Environment.getDataDirectory();
			} else if (location == SD_CARD) {
				mPath = Environment.getExternalStorageDirectory();
			} else {
				mPath = new File(path);
			}
			StatFs stat = new StatFs(mPath.getPath());
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			capacity = totalBlocks * blockSize;
		} catch (IllegalArgumentException e) {
		}
		return capacity;
	}

	/**
	 * Reads this package's versionName from the PackageManager and caches it. If the lookup fails
	 * the field stays null, so the next call tries again.
	 */
	public static String getAppVersion(Context context) {
		if (sAppVersion == null) {
			try {
				PackageManager manager = context.getPackageManager();
				PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
				sAppVersion = info.versionName;
			} catch (Exception e) {
				Log.e(TAG, "Error getting version");
			}
			Log.i("Application.Version", sAppVersion);
		}
		return sAppVersion;
	}

	/**
	 * Runs getprop for ro.product.version and falls back to Build.DISPLAY when nothing is printed.
	 * The cached value is never null after the first call, so the process runs at most once.
	 */
	public static String getDeviceVersion() {
		if (sDeviceVersion == null) {
			String result = "";

			try {
				String[] args = { "getprop", "ro.product.version" };

				ProcessBuilder cmd = new ProcessBuilder(args);

				Process process = cmd.start();
				InputStream is = process.getInputStream();
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader br = new BufferedReader(isr);

				String line;
				while ((line = br.readLine()) != null) {
					result += line;
				}
				is.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}

			result = result.trim();
			if (result.length() == 0) {
				result = Build.DISPLAY;
			}
			sDeviceVersion = result;
		}
		return sDeviceVersion;
	}
}
