/*
 * A content provider over one SQLite table of thermal readings. Each operation ignores the uri it
 * is given and works on that table, passing the selection, values and sort order straight to
 * SQLiteDatabase.
 */
package com.evdaro.performance.thermal;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Keeps the readings of a thermal run, one row per battery broadcast: temperature in degrees
 * Celsius, system load and elapsed seconds.
 */
public class ThermalContentProvider extends ContentProvider {

	static final String AUTHORITY = "com.evdaro.performance.thermal";
	static final String TABLE = "thermal";
	public static final Uri URI_THERMAL = Uri.parse("content://" + AUTHORITY + "/" + TABLE);

	SQLiteOpenHelper mHelper;

	@Override
	public boolean onCreate() {
		// The database file is only opened, and the table created, on the first
		// getReadableDatabase or getWritableDatabase call.
		mHelper = new SQLiteOpenHelper(getContext(), "thermal.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ "temp REAL, load REAL, time INTEGER)");
			}

			// Only version 1 exists, so an upgrade has nothing to do.
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		// The uri is not checked; every query reads the thermal table.
		return mHelper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs,
				null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = mHelper.getWritableDatabase().insert(TABLE, null, values);
		// SQLiteDatabase.insert returns -1 on failure, which becomes null here; otherwise the new
		// row's id is appended to URI_THERMAL.
		return id == -1 ? null : ContentUris.withAppendedId(URI_THERMAL, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return mHelper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return mHelper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is given for any uri.
		return null;
	}
}
