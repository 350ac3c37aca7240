/*
 * Checks run from cheapest to dearest: empty name or own package, then the home package, then the
 * input methods. Only after all of them pass does it set lastTarget and run pm disable through
 * RootManager.
 */
package com.ixvitro.batchuninstall;

import android.content.Context;

import com.ixvitro.root.RootManager;
import com.ixvitro.sysinfo.SystemInfo;

import java.util.List;

/**
 * Disables a package as root, refusing the home launcher, the input methods and this app.
 */
public class DisableGuard {
	/**
	 * The package this class is disabling. AppsState skips the list refresh for its change and
	 * then clears it.
	 */
	public static volatile String lastTarget;

	public static boolean disableUnlessProtected(String pkg, Context context) {
		if (pkg == null || pkg.length() == 0 || pkg.equals(context.getPackageName())) {
			return false;
		}
		if (pkg.equals(SystemInfo.getHomePackage(context))) {
			return false;
		}
		List inputPackages = SystemInfo.getInputMethodPackages(context);
		if (inputPackages != null && inputPackages.contains(pkg)) {
			return false;
		}
		// Set before the command, so the package change it causes already finds lastTarget; it is
		// reset on failure because no change will come.
		lastTarget = pkg;
		boolean result = RootManager.prepareRoot(context)
				&& RootManager.runRootScript("pm disable " + pkg, context);
		if (!result) {
			lastTarget = null;
		}
		return result;
	}
}
