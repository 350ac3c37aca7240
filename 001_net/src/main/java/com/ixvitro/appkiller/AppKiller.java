/*
 * Stops an app's processes by package name in three ways: the activity manager's background kill,
 * a force-stop through RootServiceClient or a root shell followed by a running check, and a
 * force-stop script run through RootManager. Both force-stop methods return false at once for a
 * null or empty package name.
 */
package com.ixvitro.appkiller;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.ixvitro.root.RootManager;
import com.ixvitro.root.ShellExecutor;
import com.ixvitro.root.ShellResult;

import net.zensaro.appmanager.utils.Logger;
import net.zensaro.root.RootServiceClient;
import net.zensaro.root.RootShell;

public class AppKiller {
	private static final String TAG = AppKiller.class.getSimpleName();

	/**
	 * The call needs the KILL_BACKGROUND_PROCESSES
	 * permission and affects only background processes.
	 */
	public static void killBackground(Context context, String packageName) {
		((ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE)).killBackgroundProcesses(packageName);
	}

	public static boolean forceStop(Context con, String pkg) {
		boolean success = false;
		boolean stopped = true;
		if ((pkg == null) || (pkg.length() <= 0)) {
			return success;
		}

		// On API level 10 and lower the RootShell result is returned directly; if it throws, the
		// error is logged and false is returned.
		if (Build.VERSION.SDK_INT <= 10) {
			try {
				return RootShell.runAsRoot(con, pkg);
			}
			catch (Exception ex) {
				Logger.logError(TAG, ex.toString());
			}

		}
		else {
			String cmd = "am force-stop " + pkg;
			try {
				success = RootServiceClient.getInstance(con).killProcess(cmd);
				Logger.logInfo(TAG, "svr kill:" + pkg + "=" + success);
				// Fall back to a shell force-stop only if the app is still running.
				if (!PackageQuery.isAppRunning(con, pkg)) {
					return success;
				}
				ShellResult execRet = ShellExecutor.execute(cmd, true, false);
				// A null shell result counts as stopped, and only a non-zero exit code gives
				// false, so exit code 0 yields true even if the service call returned false.
				if ((execRet != null) && (execRet.exitCode != 0))
					stopped = false;
				success = stopped;
				Logger.logInfo(TAG, "shell kill:" + pkg + "=" + success);
				return success;
			}
			catch (Exception ex) {
				// Falls through to return success: false if the service call threw, otherwise that
				// call's result.
				ex.printStackTrace();
			}
		}
		return success;
	}

	public static boolean forceStopRoot(Context context, String packageName) {
		boolean success = false;
		if ((packageName != null) && (packageName.length() != 0)) {
			success = RootManager.prepareRoot(context);
			if (success) {
				success = RootManager.runRootScript("am force-stop " + packageName, context);

				if (success) {
					// A script that ran but left the app running still yields false.
					success = !PackageQuery.isAppRunning(context, packageName);
				}
			}
		}

		return success;
	}
}
