/*
 * Stores and reads records of uninstalled apps in the uninstall table. The constructor opens a
 * writable database through DatabaseContext, so the file lives on external storage. If opening
 * fails, the database field stays null, and methods that check for it return false, an empty list
 * or do nothing. Records map field by field to columns, and getAllRecords returns them newest
 * first by uninstall date. Call close when finished.
 */
package com.ixvitro.appkiller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import net.zensaro.appmanager.utils.Logger;

public class UninstallDbManager {

	private SQLiteDatabase database;
	private final UninstallDbHelper dbHelper;

	private final String tag = "UnInstallDbManger";

	public UninstallDbManager(Context context) {
		DatabaseContext ctx = new DatabaseContext(context);
		dbHelper = new UninstallDbHelper(ctx);
		try {
			// On first open, getWritableDatabase runs UninstallDbHelper.onCreate, which creates
			// the table.
			database = dbHelper.getWritableDatabase();
		} catch (Exception e) {
			Logger.logError(tag, e.toString());
		}
	}

	/**
	 * Any error, including a database that never opened, is logged and reported as false.
	 */
	public boolean dropTable(String tableName) {
		String sql = "DROP TABLE IF EXISTS " + tableName;
		boolean result = true;
		try {
			database.execSQL(sql);
		} catch (Exception e) {
			Logger.logError(tag, e.toString());
			result = false;
		}
		return result;
	}

	/**
	 * 插入卸载记录
	 *
	 * @param record
	 */
	public boolean insertRecord(AppRecord record) {
		boolean result = false;
		if (database != null) {
			result = true;
			try {
				// The order must follow the columns in UninstallDbHelper.onCreate: key, pkgname,
				// apkpath, logo, datapath, label, reftab, issys, unindate, size, vername. A
				// duplicate key breaks the primary key, so the insert throws and false is
				// returned.
				Object[] args = { record.recordKey, record.packageName, record.sourcePath, record.iconPath,
						record.backupPath, record.label, record.safeName, record.type, record.uninstallDate, record.size,
						record.versionName };
				database.execSQL(
						"INSERT INTO uninstall VALUES(?, ?, ?, ?,?,?,?,?,?,?,?)",
						args);
			} catch (Exception e) {
				Logger.logError(tag, e.toString());
				result = false;
			}
		}
		return result;
	}

	public boolean updateRecord(AppRecord record) {
		boolean result = false;
		if (database != null) {
			result = true;
			try {
				ContentValues values = new ContentValues();

				// Every column except key is overwritten, and the row is matched by recordKey. The
				// method returns true even when no row has that key.
				values.put("datapath", record.backupPath);
				values.put("label", record.label);
				values.put("pkgname", record.packageName);
				values.put("apkpath", record.sourcePath);
				values.put("logo", record.iconPath);
				values.put("reftab", record.safeName);
				values.put("issys", record.type);
				values.put("unindate", record.uninstallDate);
				values.put("size", record.size);
				values.put("vername", record.versionName);

				database.update("uninstall", values, "key = ?",
						new String[] { record.recordKey });
			} catch (Exception e) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Unlike the other writers, this catches nothing, so a database error reaches the caller.
	 */
	public void updateSize(AppRecord record) {
		if (database != null) {
			ContentValues values = new ContentValues();
			values.put("size", record.size);
			database.update("uninstall", values, "key = ?",
					new String[] { record.recordKey });
		}
	}

	/**
	 * 删除卸载记录
	 *
	 * @param record
	 */
	public boolean deleteRecord(AppRecord record) {
		boolean result = false;
		if (database != null) {
			result = true;
			try {
				database.delete("uninstall", "key = ?", new String[] { record.recordKey });
			} catch (Exception e) {
				Logger.logError(tag, e.toString());
				result = false;
			}
		}
		return result;
	}

	public List getAllRecords() {
		List list = new ArrayList();
		if (database != null) {
			Cursor cursor = queryAllCursor();
			// Columns are looked up by name for each row, so the column order of SELECT * does not
			// matter here.
			while (cursor.moveToNext()) {
				AppRecord record = new AppRecord();
				record.sourcePath = cursor.getString(cursor.getColumnIndex("apkpath"));
				record.backupPath = cursor.getString(cursor.getColumnIndex("datapath"));
				record.label = cursor.getString(cursor.getColumnIndex("label"));
				record.recordKey = cursor.getString(cursor.getColumnIndex("key"));
				record.safeName = cursor.getString(cursor.getColumnIndex("reftab"));

				record.packageName = cursor.getString(cursor.getColumnIndex("pkgname"));
				record.iconPath = cursor.getString(cursor.getColumnIndex("logo"));

				record.type = cursor.getInt(cursor.getColumnIndex("issys"));

				record.uninstallDate = cursor.getLong(cursor.getColumnIndex("unindate"));

				record.size = cursor.getLong(cursor.getColumnIndex("size"));

				record.versionName = cursor.getString(cursor.getColumnIndex("vername"));

				list.add(record);
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * Any query error, including one on a database that never opened, is logged and treated as not
	 * found.
	 */
	public boolean isRecordExists(String key) {
		boolean exist = false;
		String sql = "SELECT * FROM uninstall WHERE key=?";
		Cursor cursor;
		try {
			cursor = database.rawQuery(sql, new String[] { String.valueOf(key) });
		} catch (Exception e) {
			Logger.logError(tag, e.toString());
			return exist;
		}
		if (cursor.getCount() > 0)
			exist = true;
		cursor.close();
		return exist;
	}

	public Cursor queryAllCursor() {
		String sql = "SELECT * FROM uninstall ORDER BY unindate DESC";
		Cursor cursor;
		// There is no null check on the database here. The caller owns the returned cursor and
		// must close it.
		cursor = database.rawQuery(sql, null);
		return cursor;
	}

	public void close() {
		if (database != null)
			database.close();
	}

}
