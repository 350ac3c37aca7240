/*
 * Defines the schema that SfDatabase depends on, at database version 1. It creates sfdata, keyed
 * by pkgid text with describe, length, exact and ztype columns, and sfInfo, with a single integer
 * column spelled verion. replaceAll's positional inserts rely on the sfdata column order.
 */
package com.ixvitro.sfdata;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

@SuppressLint("DefaultLocale")
public class SfDatabaseHelper extends SQLiteOpenHelper {

	public SfDatabaseHelper(Context context, final String databaseName) {
		super(context, databaseName, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String table_name = "sfdata";
		String ID = "pkgid";
		String Describe = "describe";
		String Length = "length";
		String Exact = "exact";
		String ZType = "ztype";
		String sql = "CREATE TABLE IF NOT EXISTS "+table_name
				+ String.format("(%s text primary key not null, %s text,%s INT,%s INT,%s INT)", ID,Describe,Length,Exact,ZType);
		db.execSQL(sql);
		
		table_name = "sfInfo";
		ID = "verion";
		sql = "CREATE TABLE IF NOT EXISTS "+table_name+String.format("(%s INT primary key not null)", ID);
		db.execSQL(sql);
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("ALTER TABLE person ADD COLUMN other STRING");
	}
}
