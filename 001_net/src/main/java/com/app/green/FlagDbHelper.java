/*
 * Thin SQLiteOpenHelper over the database file named by the caller, at schema version 1, with no
 * upgrade steps.
 */
package com.app.green;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the gnpt.db copied from the assets by DatabaseCopier. The copied file already holds
 * gnptdata; onCreate only makes an empty table when the copy is missing.
 */
class FlagDbHelper extends SQLiteOpenHelper
{
	public FlagDbHelper(Context context, String name)
	{
		super(context, name, null, 1);
	}

	public void onCreate(SQLiteDatabase db)
	{
		// IF NOT EXISTS keeps this from failing when the table is already there; pkgid is the
		// primary key, so each package has one level.
		db.execSQL("CREATE TABLE IF NOT EXISTS gnptdata (pkgid text primary key not null, level INT)");
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}
}
