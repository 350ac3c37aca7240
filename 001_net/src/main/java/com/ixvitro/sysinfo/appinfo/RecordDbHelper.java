/*
 * Opens optrd.db at schema version 1 and creates the optrd table on first use.
 */
package com.ixvitro.sysinfo.appinfo;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class RecordDbHelper extends SQLiteOpenHelper{
	RecordStore owner = null;
	
	public RecordDbHelper(RecordStore owner, Context context, String name){
		super(context, name, null, 1);
		this.owner = owner;
	}

	@Override
	public void onCreate(SQLiteDatabase db){
		// pkgid is the primary key, so RecordStore's REPLACE INTO overwrites a package's single
		// row; status holds the AppRecord flag mask.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + "optrd" +
			String.format("(%s text primary key not null, %s text, %s text, %s INT, %s INT, %s LONG, %s LONG, %s LONG, %s LONG)", 
					"pkgid","ver","label","type","status","size","tbk","tfz","tunst"));
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
		db.execSQL("ALTER TABLE person ADD COLUMN other STRING");
	}
}
