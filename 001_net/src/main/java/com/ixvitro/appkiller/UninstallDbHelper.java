/*
 * Defines the single uninstall table in "unin.db" at schema version 1, with one row per
 * uninstalled-app record keyed by a text primary key.
 */
package com.ixvitro.appkiller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 卸载数据库辅助类
 *
 */
@SuppressLint("DefaultLocale")
public class UninstallDbHelper extends SQLiteOpenHelper {

	public UninstallDbHelper(Context context) {
		super(context, "unin.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// This column order must match the positional values in UninstallDbManager.insertRecord,
		// which inserts without naming columns.
		String sql = "CREATE TABLE IF NOT EXISTS uninstall" + String.format("(%s text primary key not null, %s VARCHAR,%s VARCHAR,%s VARCHAR,%s VARCHAR, %s VARCHAR, %s VARCHAR,%s INTEGER,%s INTEGER,%s INTEGER,%s VARCHAR)", "key", "pkgname", "apkpath", "logo", "datapath" ,"label", "reftab", "issys", "unindate", "size", "vername");
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql = "ALTER TABLE person ADD COLUMN other STRING";
		db.execSQL(sql);
	}

}
