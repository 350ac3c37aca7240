/*
 * Keeps the package to check in one static field shared by all callers. setPackageName names the
 * package, checkDataDirListing looks up its dataDir and runs ls on it as root, and restoreState
 * clears the name. Callers must pair these calls, since a name left set applies to every later
 * check.
 */
package com.ixvitro.root;

import android.content.Context;
import android.content.pm.PackageManager;

import net.zensaro.appmanager.utils.Logger;

/**
 * Checks, before a backup that clears an app's data, that root can list that app's data folder.
 * The app is the one named by setPackageName, or this app when none is named.
 */
public class RootChecker {
	private static final String TAG = RootChecker.class.getSimpleName();

	private static String packageName = null;

	public static void setPackageName(String name) {
		packageName = name;
	}

	/** Forgets the named app once its check has passed. */
	public static void restoreState() {
		packageName = null;
	}

	public static boolean checkDataDirListing(Context context) {
		// Falls back to this app's own package when no name is set.
		String pkg = packageName != null ? packageName : context.getPackageName();
		String dataDir;
		try {
			dataDir = context.getPackageManager().getApplicationInfo(pkg,
					PackageManager.MATCH_DISABLED_COMPONENTS).dataDir;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.logError(TAG, e.toString());
			return false;
		}
		// A null dataDir fails without running anything; otherwise the result is whatever
		// runRootScript reports.
		return dataDir != null && RootManager.runRootScript("ls " + ShellExecutor.quote(dataDir), context);
	}
}
