/*
 * Wraps one SQLite file, sf.db or nsf.db, opened through SfDatabaseHelper. replaceAll writes
 * records in a transaction. Reads build SQL that matches the key, the exact flag and the length.
 * The describe column holds JSON with CN and EN keys, and reads reduce it to one language chosen
 * by LocaleUtil.isChina.
 */
package com.ixvitro.sfdata;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixvitro.appkiller.LocaleUtil;
import com.ixvitro.root.JsonUtil;

import java.util.List;

public class SfDatabase 
{
	private final SfDatabaseHelper helper;
	private SQLiteDatabase database;

	public SfDatabase(Context context, final boolean isPrisoned) {
		String databaseName;
		if (isPrisoned) {
			databaseName = "sf.db";
		} else {
			databaseName = "nsf.db";
		}
		helper = new SfDatabaseHelper(context, databaseName);
		// An open failure is only printed, which leaves database null for the later calls.
		try {
			database = this.helper.getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The column name "verion" matches the sfInfo schema in SfDatabaseHelper. If several rows
	 * exist, the last one read wins.
	 */
	public int getVersion() {
		int version = 0;
		Cursor cursor = null;
		try {
			cursor = this.database.rawQuery("SELECT verion FROM sfInfo", null);
			if (cursor == null) {
				return version;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return version;
		}
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				version = cursor.getInt(cursor.getColumnIndex("verion"));
			}
		}
		cursor.close();
		return version;
	}

	/**
	 * The positional values follow the column order from onCreate: pkgid, describe, length, exact,
	 * ztype. If any statement throws, endTransaction runs without setTransactionSuccessful and
	 * every row in the batch rolls back.
	 */
	public void replaceAll(final List records) {
		this.database.beginTransaction();
		try {
			for (final SfRecord record : (List<SfRecord>) records){
				database.execSQL("REPLACE INTO sfdata VALUES(?,?,?,?,?)", 
						new Object[]{record.pkgId,record.describe,record.length,record.exact,record.ztype});
			}
			this.database.setTransactionSuccessful();
		} finally {
			this.database.endTransaction();
		}
	}

	public void close() {
		if (this.database != null && this.database.isOpen()) {
			this.database.close();
		}
	}

	/**
	 * Uses CN when LocaleUtil.isChina is true and EN otherwise, passing "" as the fallback.
	 */
	private String localizeDescribe(final String enc) {
		return LocaleUtil.isChina() ? 
				JsonUtil.getJsonString(enc, "CN", "") 
				: JsonUtil.getJsonString(enc, "EN", "");
	}

	/**
	 * On a query failure or no rows, the fresh SfRecord comes back untouched. With several rows,
	 * the last row's values remain.
	 */
	public SfRecord query(final String sql) {
		Cursor cursor =null;
		SfRecord sfRecord = new SfRecord();
		try {
			cursor = this.database.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
			return sfRecord;
		}
		if (cursor == null)
			return sfRecord;
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				sfRecord.pkgId = cursor
						.getString(cursor.getColumnIndex("pkgid"));
				sfRecord.describe = this.localizeDescribe(cursor
						.getString(cursor.getColumnIndex("describe")));
				sfRecord.length = cursor.getInt(cursor
						.getColumnIndex("length"));
				sfRecord.exact = cursor.getInt(cursor
						.getColumnIndex("exact"));
				sfRecord.ztype = cursor.getInt(cursor
						.getColumnIndex("ztype"));
			}
		}
		
		cursor.close();
		return sfRecord;
	}

	/**
	 * Example: key "h" and length 6 give SELECT * FROM sfdata WHERE exact=0 AND length=6 AND
	 * pkgid="h".
	 */
	public SfRecord findApprox(final String pkgid, int length) {
		String localSQL = "SELECT * FROM sfdata WHERE exact=" + 0 +
				" AND length=" + length +
				" AND pkgid=" +"\""+pkgid+"\"";
		return query(localSQL);
	}

	/**
	 * Same query as findApprox, but for rows flagged exact=1.
	 */
	public SfRecord findExact(final String pkgid, int length) {
		String localSQL = "SELECT * FROM sfdata WHERE exact=" + 1 +
				" AND length=" + length +
				" AND pkgid=" +"\""+pkgid+"\"";
		return query(localSQL);
	}
}
