/*
 * Fills the app's databases/sf.db with raw bytes from one of two sources: a given file
 * (restoreFromFile) or the bundled asset sf.db (installDefault). installDefault skips the copy
 * when the file exists and the asset's MD5 equals the one kept by SfMd5Store. After a write, the
 * file is readable by all and writable only by its owner. restoreFromFile reports failure as
 * false, while installDefault only logs it.
 */
package com.ixvitro.sfdata;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.zensaro.appmanager.utils.HashUtil;
import net.zensaro.appmanager.utils.Logger;

public class SfDbInstaller {
	private static final String logTag = SfDbInstaller.class.getSimpleName();

	public static boolean restoreFromFile(final String previousDbPath, Context context) {
		boolean result = true;
		try {
			File previousFile = new File(previousDbPath);
			if (!previousFile.exists() || !previousFile.isFile()) {
				return false;
			}
			InputStream is = new FileInputStream(previousFile);
			// available() on a plain FileInputStream gives the bytes left in the file, so the
			// whole file is read at once.
			byte[] buffer = new byte[is.available()];
			DataInputStream dis = new DataInputStream(is);
			dis.readFully(buffer);
			dis.close();
			String databases = context.getApplicationContext().getApplicationInfo().dataDir + File.separator + "databases";
			// Unlike installDefault, the databases directory is not created here, so a missing
			// directory makes the write throw and the method return false.
			String databaseFilePath = databases + File.separator + "sf.db";
			File file = new File(databaseFilePath);
			FileOutputStream fos = new FileOutputStream(databaseFilePath);
			fos.write(buffer);
			fos.close();
			// The order matters: write access is first removed for everyone, then given back to
			// the owner alone. Swapping the two setWritable calls would leave no one able to
			// write.
			file.setReadable(true, false);
			file.setWritable(false, false);
			file.setWritable(true, true);
		} catch (Exception e) {
			Logger.logException(logTag, e);
			result = false;
		}
		return result;
	}
	
	public static void installDefault(final Context context) {
		try {
			File databasePath = context.getApplicationContext().getDatabasePath("sf.db");
			// The asset is opened twice because the MD5 pass consumes this first stream.
			InputStream is = context.getResources().getAssets().open("sf.db");
			String md5asset = HashUtil.md5(is);
			is.close();
			if (databasePath.exists() && md5asset.equals(SfMd5Store.getStoredMd5(context))) {
				return;
			}
			is = context.getResources().getAssets().open("sf.db");
			byte[] buffer = new byte[is.available()];
			DataInputStream dataInputStream = new DataInputStream(is);
			dataInputStream.readFully(buffer);
			dataInputStream.close();
			// mkdir creates only the last directory level.
			File parentDir = new File(databasePath.getParent());
			if (!parentDir.exists()) {
				parentDir.mkdir();
			}
			if (!databasePath.exists()) {
				Logger.logInfo(logTag, databasePath + " not exist! ");
				try {
					Logger.logInfo(logTag, "creating " + databasePath + "......");
					databasePath.createNewFile();
				} catch (IOException e) {
					Logger.logException(logTag, e);
				}
				Logger.logInfo(logTag, "create " + databasePath + " successfully ! ");
			}
			FileOutputStream outputStream = new FileOutputStream(databasePath);
			outputStream.write(buffer);
			outputStream.close();
			// The MD5 is stored once the copy is whole, so a failed copy is made again next time.
			SfMd5Store.storeMd5(context, md5asset);
			databasePath.setReadable(true, false);
			databasePath.setWritable(false, false);
			databasePath.setWritable(true, true);
		} catch (Exception e) {
			Logger.logException(logTag, e);
		}
	}
}
