package com.evdaro.performance.thermal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import java.util.Calendar;

public class ThermalUtil {

	public static Cursor getAllEntries(Context context) {
		Cursor mCursor = context.getContentResolver().query(
				ThermalContentProvider.URI_THERMAL, new String[] { "_id",
						"temp", "load", "time" }, null, null,
				"_id");

		// The query can return null, so null is passed back to the caller unchanged.
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public static Cursor getRowById(Context context, long rowId)
			throws SQLException {
		String[] projection = { "_id", "temp", "load", "time" };
		Cursor mCursor = context.getContentResolver().query(
				ThermalContentProvider.URI_THERMAL, projection,
				"_id" + "=" + rowId, null, null);
		// The cursor is left on the first match. With no match, moveToFirst returns false and the
		// cursor holds no row.
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public static int removeAllEntries(Context context) {
		return context.getContentResolver().delete(
				ThermalContentProvider.URI_THERMAL, null, null);

	}

	public static Uri insertEntry(Context context, double temp, double load,
			int time) {

		ContentValues row = new ContentValues();
		row.put("temp", temp);
		row.put("load", load);
		row.put("time", time);
		return context.getContentResolver().insert(
				ThermalContentProvider.URI_THERMAL, row);
	}

	/**
	 * Each part is zero-padded to at least two digits, and hours are never wrapped at 24. For
	 * example, 3725 gives "01:02:05" and 90000 gives "25:00:00".
	 */
	public static String convertSeconds(int time) {
		// Collect the values of each portion
		int hourInt = time / 3600;
		String hString = Integer.toString(hourInt);
		if (hourInt < 10) {
			hString = "0" + hString;
		}
		int extraSec = time % 3600;

		int minInt = extraSec / 60;
		String mString = Integer.toString(minInt);
		if (minInt < 10) {
			mString = "0" + mString;
		}
		int secInt = extraSec % 60;
		String sString = Integer.toString(secInt);
		if (secInt < 10) {
			sString = "0" + sString;
		}
		// Put the values into a formatted string
		String formattedString = hString + ":" + mString + ":" + sString;
		return formattedString;
	}

	public static String getDateStamp() {
		// Grab the current date info (provided by the device)
		Calendar tempCalendar = Calendar.getInstance();
		// Calendar.MONTH counts from 0, so 1 is added to count the month from 1; no field is padded
		// or separated, so the stamp's length varies with the values.
		String monthStr = Integer.toString(tempCalendar.get(Calendar.MONTH) + 1);
		String dayStr = Integer
				.toString(tempCalendar.get(Calendar.DAY_OF_MONTH));
		String yearStr = Integer.toString(tempCalendar.get(Calendar.YEAR));
		String hourStr = Integer.toString(tempCalendar
				.get(Calendar.HOUR_OF_DAY));
		String minutesStr = Integer.toString(tempCalendar.get(Calendar.MINUTE));

		// Finish off by creating a formatted string to display date
		String dateStamp = yearStr + monthStr + dayStr + hourStr + minutesStr;
		return dateStamp;

	}
}
