/*
 * Persists per-package launch statistics in the launch_record table of StatsDatabase, one
 * LaunchRecord per row. One shared instance holds a writable and a readable handle: inserts,
 * updates and deletes use the writable one, and lookups use the readable one. Callers batching
 * writes wrap them in beginTransaction, setTransactionSuccessful and endTransaction, which all act
 * on the writable handle.
 */
package net.zensaro.appmanager.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import net.zensaro.appmanager.stats.StatsDatabase;
import net.zensaro.appmanager.usage.LaunchRecord;

public class LaunchRecordDao {
	private static LaunchRecordDao instance;
	private SQLiteDatabase writableDb;
	private SQLiteDatabase readableDb;

	private LaunchRecordDao(Context context) {
		StatsDatabase db = StatsDatabase.getInstance(context);
		writableDb = db.getWritableDatabase();
		readableDb = db.getReadableDatabase();
	}

	/**
	 * The context is only checked and used on the first call; later calls return the existing
	 * instance whatever context they pass.
	 */
	public static LaunchRecordDao getInstance(Context context) {
		if (instance == null) {
			if (context == null) {
				throw new IllegalArgumentException(
						"The argument context can't be null and must be instance of "
								+ Context.class.getName());
			}
			instance = new LaunchRecordDao(context);
		}
		return instance;
	}

	public long insertRecord(LaunchRecord record) {
		ContentValues cv = new ContentValues();
		cv.put("package_name", record.packageName);
		cv.put("app_type", record.appType);
		cv.put("last_launch_time", record.lastLaunchTime);
		cv.put("launch_length", record.launchLength);
		cv.put("launch_times", record.launchTimes);
		// recordId is not written, so _id is left to the table; the result is the new row ID, or
		// -1 on failure.
		return writableDb.insert("launch_record", null,
				cv);
	}

	/**
	 * Removes every row with that package name and returns how many were removed.
	 */
	public int deleteRecord(String packageName) {
		return writableDb.delete("launch_record",
				"package_name = ?",
				new String[] { packageName });
	}

	public int updateRecord(LaunchRecord record) {
		ContentValues cv = new ContentValues();
		cv.put("package_name", record.packageName);
		cv.put("app_type", record.appType);
		cv.put("last_launch_time", record.lastLaunchTime);
		cv.put("launch_length", record.launchLength);
		cv.put("launch_times", record.launchTimes);
		// Rows are matched by _id, so recordId must come from queryRecord; an id with no row
		// returns 0 and changes nothing.
		return writableDb.update("launch_record", cv,
				"_id = ?",
				new String[] { String.valueOf(record.recordId) });
	}

	public LaunchRecord queryRecord(String packageName) {
		LaunchRecord record = null;
		Cursor cursor = readableDb.rawQuery("SELECT * FROM launch_record WHERE package_name = ?",
				new String[] { packageName });
		if (cursor != null) {
			// Only the first matching row is read; with no match the method returns null.
			if (cursor.moveToFirst()) {
				record = new LaunchRecord();
				record.recordId = cursor.getInt(cursor.getColumnIndex("_id"));
				record.packageName = cursor
						.getString(cursor.getColumnIndex("package_name"));
				record.appType = cursor.getInt(cursor
						.getColumnIndex("app_type"));
				record.lastLaunchTime = cursor.getLong(cursor
						.getColumnIndex("last_launch_time"));
				record.launchLength = cursor.getLong(cursor
						.getColumnIndex("launch_length"));
				record.launchTimes = cursor.getInt(cursor
						.getColumnIndex("launch_times"));
			}
			cursor.close();
		}
		return record;
	}

	public void beginTransaction() {
		writableDb.beginTransaction();
	}

	public void setTransactionSuccessful() {
		writableDb.setTransactionSuccessful();
	}

	public void endTransaction() {
		writableDb.endTransaction();
	}
}
