/*
 * Builds pm command lines, quoting package names and paths with ShellExecutor.quote, and sends
 * them all through runPm. The context parameters are not read.
 */
package com.ixvitro.appkiller;

import android.content.Context;

import com.ixvitro.root.ShellExecutor;
import com.ixvitro.root.ShellResult;

import net.zensaro.appmanager.usage.AppInfo;

/**
 * Runs the device's pm as root. Each call succeeds when pm's answer says so.
 */
public class PmCommands {

	public static boolean uninstallPackage(Context context, AppInfo app) {
		return removePackage(context, app.appInfo.packageName);
	}

	public static boolean disablePackage(Context context, AppInfo app) {
		return runPm("disable " + ShellExecutor.quote(app.appInfo.packageName), "new state: disabled");
	}

	public static boolean enablePackage(Context context, String pkg) {
		return runPm("enable " + ShellExecutor.quote(pkg), "new state: enabled");
	}

	public static boolean removePackage(Context context, String pkg) {
		return runPm("uninstall " + ShellExecutor.quote(pkg), "Success");
	}

	public static boolean installPackage(Context context, String apkPath, String pkg, String options) {
		// options is inserted as is, so the caller can pass several space-separated flags in one
		// string.
		return runPm("install " + options + " " + ShellExecutor.quote(apkPath), "Success");
	}

	private static boolean runPm(String args, String answer) {
		// A null result or null output counts as failure; otherwise contains finds answer anywhere
		// in the output, for example "Success" inside a longer reply.
		ShellResult result = ShellExecutor.execute("pm " + args, true, true);
		return result != null && result.output != null && result.output.contains(answer);
	}
}
