/*
 * Puts a helper bundled as an asset into the app's data folder, then checks through root that the
 * helper can be run. prepareRoot copies the asset with installAsset only when the file is missing
 * and marks it executable. It then hands a test command to runRootScript. That method runs the
 * command as root through ShellExecutor with the output dropped, and only an exit code of 0 counts
 * as success.
 */
package com.ixvitro.root;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import net.zensaro.appmanager.utils.FileUtil;
import net.zensaro.appmanager.utils.Logger;

public class RootManager {
	private static final String TAG = RootManager.class.getSimpleName();

	/** The app's helper, shipped as an asset of this name and run from the app's data folder. */
	private static final String HELPER = "zzybakrcv";

	/**
	 * Installs the helper into the data folder when it is missing, then asks root whether it can
	 * run it. False when root is refused or the helper is not in place.
	 */
	public static boolean prepareRoot(Context context) {
		// The helper lives directly in the data folder, which the application context's
		// ApplicationInfo names.
		File helper = new File(context.getApplicationContext().getApplicationInfo().dataDir, HELPER);
		if (!helper.exists()) {
			// Passing false for ownerOnly makes the file executable for every user, the root shell
			// included, not only for the app's own user.
			if (!installAsset(context, HELPER, helper) || !helper.setExecutable(true, false)) {
				return false;
			}
		}
		// The path is quoted so that a folder with spaces or quotes stays one shell argument; test
		// -x exits 0 only when that user may run the file.
		return runRootScript("test -x " + ShellExecutor.quote(helper.getPath()), context);
	}

	public static boolean runRootScript(String cmd, Context context) {
		ShellResult result = ShellExecutor.execute(cmd, true, false);
		// A null result, where the shell could not be run at all, counts as a failure just like a
		// non-zero exit.
		return result != null && result.exitCode == 0;
	}

	/**
	 * Copies the named asset over dest, creating its folder. A failed copy leaves no file.
	 */
	public static boolean installAsset(Context context, String asset, File dest) {
		InputStream in = null;
		OutputStream out = null;
		try {
			// The result of mkdirs is not checked; a folder that can't be made shows up as the
			// FileOutputStream failing, which the catch handles.
			dest.getParentFile().mkdirs();
			in = context.getAssets().open(asset);
			out = new FileOutputStream(dest);
			FileUtil.copyStream(in, out);
			// The stream is closed inside the try so that a failing final write counts as a failed
			// copy. Setting it to null keeps finally from closing it a second time.
			out.close();
			out = null;
			return true;
		} catch (Exception e) {
			Logger.logError(TAG, e.toString());
			// Any failure, whether opening the asset, creating the file or copying, removes the
			// partial file before returning false.
			dest.delete();
			return false;
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (Exception e) {
				Logger.logError(TAG, e.toString());
			}
		}
	}
}
