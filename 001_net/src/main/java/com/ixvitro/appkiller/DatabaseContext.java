/*
 * Sends databases opened through this Context to files under a fixed subdirectory of writable
 * external storage, not the app's private database directory. getDatabasePath resolves and creates
 * the file, and both openOrCreateDatabase overrides open the file it returns.
 */
package com.ixvitro.appkiller;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;

import net.zensaro.appmanager.utils.Logger;

public class DatabaseContext extends ContextWrapper {

	public DatabaseContext(Context base) {
		super(base);
	}

	/**
	 * Returns null when no writable storage root is found. Otherwise it makes sure the
	 * subdirectory exists and appends the name, so "unin.db" becomes "<root>/uusafe/unin.db".
	 */
	public static String getGlobalDbPath(String name) {
		String ret = null;
		String sdPath = StorageUtil.getSdcardWritablePath();
		if (sdPath != null) {
			ret = sdPath;
			ret += "/";
			ret += "uusafe";
			ret += "/";
			File f = new File(ret);
			if (!f.exists()) {
				f.mkdirs();
			}
			ret += name;
		}
		return ret;
	}

	@Override
	public File getDatabasePath(String name) {
		File createdFile = null;
		String path = getGlobalDbPath(name);
		if (path == null) {
			Logger.logError("DatabaseContext",
					"getDatabasePath GetGlobeDbPath == null");
		} else {
			boolean bSetFile = false;
			File file = new File(path);
			if (!file.exists()) {
				try {
					boolean result = file.createNewFile();
					if (result) {
						bSetFile = true;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				bSetFile = true;
			}

			if (bSetFile) {
				createdFile = file;
			}
		}

		return createdFile;
	}

	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode,
			SQLiteDatabase.CursorFactory factory) {
		// Only the resolved file is used; mode and factory are not passed on.
		return SQLiteDatabase.openOrCreateDatabase(
				this.getDatabasePath(name), null);
	}

	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode,
			SQLiteDatabase.CursorFactory factory,
			DatabaseErrorHandler errorHandler) {
		return SQLiteDatabase.openOrCreateDatabase(
				this.getDatabasePath(name), null);
	}

}
