/*
 * Reads and writes AppRecord rows in the optrd table through one writable database opened in the
 * constructor. Writes go through saveRecord, and lookups by package or by status bit all pass
 * through readRecords, with each cursor closed in finally. Callers create a store per operation
 * and must call close when done.
 */
package com.ixvitro.sysinfo.appinfo;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import net.zensaro.appmanager.utils.Logger;

public class RecordStore{
	private static final String TAG = RecordStore.class.getSimpleName();
	private SQLiteDatabase  db = null;
	private RecordDbHelper  helper = null;
	
	/**
	 * If opening fails, db stays null and later calls fail inside their try blocks, giving false,
	 * 0, null or an unchanged list.
	 */
	public RecordStore(Context context){
		try{
			helper = new RecordDbHelper(this, context, "optrd.db");
			db = helper.getWritableDatabase();
		}catch(Exception ex){
			Logger.logError(TAG, ex.toString());
		}
	}
	
	public void close(){
		if(null != db && db.isOpen()){
			db.close();
		}
	}

	/**
	 * REPLACE keyed on pkgid inserts the row or overwrites all of it, so every column is taken
	 * from the record; invalid records are refused without touching the database.
	 */
	public boolean saveRecord(AppRecord record){
		boolean ret = false;
		if(!record.isValid()){
			Logger.logError(TAG, "invalid record !");
			return ret;
		}
		
		try{
			db.execSQL("REPLACE INTO optrd(pkgid,ver,label,type,status,size,tbk,tfz,tunst) VALUES(?,?,?,?,?,?,?,?,?)", 
					new Object[]{record.packageName, record.version, record.label, 
					             record.type,  record.getFlags(), record.size,    record.backupTime,
					             record.freezeTime, record.uninstallTime});
			ret = true;
		}catch(Exception ex){
			Logger.logError(TAG, ex.toString());
		}
		return ret;
	}
	
	/**
	 * Returns 0 when no row matches or the query fails.
	 */
	public int countByStatus(int filter){
		int count = 0;
		Cursor cursor = null;
		try{
			cursor = queryCountByStatus(filter);
			if(null != cursor && cursor.moveToNext()){
				count = cursor.getInt(0);
			}
		}catch(Exception ex){
			Logger.logError(TAG, ex.toString());
		}finally{
			if(null != cursor){
				cursor.close();
			}
		}
		return count >= 0 ? count : 0;
	}
	
	public AppRecord getRecord(String pkg){
		Cursor cursor = null;
		try{
			cursor = queryByPackage(pkg);
			List<AppRecord> records = new ArrayList<AppRecord>();
			readRecords(cursor, records);
			return records.size() > 0 ? records.get(0) : null;
		}catch(Exception ex){
			Logger.logError(TAG, ex.toString());
		}finally{
			if(null != cursor){
				cursor.close();
			}
		}
		return null;
	}
	
	public void loadByStatus(int filter, List<AppRecord> result){
		Cursor cursor = null;
		try{
			cursor = queryByStatus(filter);
			readRecords(cursor, result);
		}catch(Exception ex){
			Logger.logError(TAG, ex.toString());
		}finally{
			if(null != cursor){
				cursor.close();
			}
		}
	}
	
	/**
	 * Each row is read in its own try, so a bad row is logged and skipped while the rest still
	 * load; rows with a null or empty pkgid are dropped. Results are appended to the caller's
	 * list.
	 */
	private void readRecords(Cursor cursor, List<AppRecord> result){
		if(null == cursor){
			return;
		}
		while(cursor.moveToNext()){
			try{
				AppRecord record = new AppRecord(cursor.getString(cursor.getColumnIndex("pkgid")));
				record.version      = cursor.getString(cursor.getColumnIndex("ver"));
				record.label        = cursor.getString(cursor.getColumnIndex("label"));
				record.type         = cursor.getInt(cursor.getColumnIndex("type"));
				record.setFlags(cursor.getInt(cursor.getColumnIndex("status")));
				record.size         = cursor.getLong(cursor.getColumnIndex("size"));
				record.backupTime   = cursor.getLong(cursor.getColumnIndex("tbk"));
				record.freezeTime   = cursor.getLong(cursor.getColumnIndex("tfz"));
				record.uninstallTime= cursor.getLong(cursor.getColumnIndex("tunst"));
				if(record.isValid()){
					result.add(record);
				}
			}catch(Exception ex){
				Logger.logError(TAG, ex.toString());
			}
		}
	}
	
	// query methods
	private Cursor queryByPackage(String pkg){
		String sql = "SELECT * FROM optrd WHERE pkgid=?";
		// String.valueOf turns a null pkg into the text "null", which is then searched for as a
		// package id.
		return db.rawQuery(sql, new String[]{String.valueOf(pkg)});
	}
	
	private Cursor queryByStatus(int status){
		// Bitwise test: filter 8 matches status 8 or 12 (4|8) but not 4, so a row qualifies if it
		// has any bit of the filter.
		String sql = "SELECT * FROM optrd WHERE status&" + status + "!=0";
		return db.rawQuery(sql, null);
	}
	
	private Cursor queryCountByStatus(int status){
		String sql = "SELECT COUNT(*) FROM optrd WHERE status&" + status + "!=0";
		return db.rawQuery(sql, null);
	}
}
