/*
 * Copies the bundled gnpt.db asset into the app's database directory. initDatabase calls copyAsset
 * with keepExisting set to true. copyAsset opens the asset and the target file, passes both to
 * copyStream, which moves 2048-byte chunks, and logs any failure under the GnptDbOp tag. The
 * overloaded closeQuietly helpers then close both streams, including after a failure part way.
 */
package com.app.green;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.zensaro.appmanager.utils.Logger;

public class DatabaseCopier {

	public static void initDatabase(Context context) {
		copyAsset(context, "gnpt.db", true);
	}

	/**
	 * Copies the asset with the same name into the database path. When keepExisting is true and the
	 * file already exists, nothing is copied.
	 */
	private static void copyAsset(Context context, String fileName,
			boolean keepExisting) {
		FileOutputStream outS = null;
		InputStream is = null;
		try {
			File file = context.getDatabasePath(fileName);
			// getDatabasePath only builds the path, so this early return is the one check that
			// stops a database already written from being overwritten.
			if (keepExisting && file.exists())
				return;
			is = context.getAssets().open(fileName);
			outS = new FileOutputStream(file.getAbsolutePath());
			copyStream(is, outS);
		} catch (Exception e) {
			Logger.logErrorWithCause("GnptDbOp", e.getMessage(), e);
		} finally {
			closeQuietly(is);
			closeQuietly(outS);
		}
	}

	private static void closeQuietly(InputStream is) {
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				Logger.logErrorWithCause("GnptDbOp", e.getMessage(), e);
			}
		}
	}

	private static void closeQuietly(OutputStream os) {
		if (os != null) {
			try {
				os.close();
			} catch (IOException e) {
				Logger.logErrorWithCause("GnptDbOp", e.getMessage(), e);
			}
		}
	}

	private static void copyStream(InputStream is, FileOutputStream outS)
			throws IOException {
		byte[] buffer = new byte[2048];
		int count = -1;
		// read returns -1 at the end of the stream, which ends the loop. Using count as the write
		// length keeps a short last chunk from writing stale buffer bytes.
		while ((count = is.read(buffer)) > 0) {
			outS.write(buffer, 0, count);
		}
	}

}
