/*
 * Static helpers over ActivityManager and PackageManager. They answer whether a package has a live
 * process or task, which apps are installed or disabled, and what an app's display label is. Every
 * PackageManager lookup passes MATCH_DISABLED, so disabled apps are found as well.
 */
package com.ixvitro.appkiller;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PackageQuery {

	/** Disabled apps are installed apps too. */
	private static final int MATCH_DISABLED = PackageManager.MATCH_DISABLED_COMPONENTS
			| PackageManager.MATCH_DISABLED_UNTIL_USED_COMPONENTS;

	/**
	 * True when a running process belongs to the package: it lists the package, or is named after
	 * it ("pkg" or "pkg:name").
	 */
	public static boolean isAppRunning(Context context, String pkg) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				// pkgList catches packages running inside a process that bears another name.
				if (info.pkgList != null && Arrays.asList(info.pkgList).contains(pkg)) {
					return true;
				}
				// Example: for pkg com.a, the processes com.a and com.a:remote match, but com.ab
				// does not, because the name must be equal or continue with a colon.
				if (info.processName != null
						&& (info.processName.equals(pkg) || info.processName.startsWith(pkg + ":"))) {
					return true;
				}
			}
		}
		return false;
	}

	/** True when one of the running tasks has an activity of the package at its base or top. */
	public static boolean isTaskRunning(Context context, String pkg) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every task; newer platforms return only the caller's own
		// tasks here.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(Integer.MAX_VALUE);
		if (tasks != null) {
			for (ActivityManager.RunningTaskInfo task : tasks) {
				if (isOf(task.baseActivity, pkg) || isOf(task.topActivity, pkg)) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean isOf(ComponentName component, String pkg) {
		return component != null && pkg.equals(component.getPackageName());
	}

	public static List<ApplicationInfo> getInstalledApps(PackageManager pm) {
		return pm.getInstalledApplications(MATCH_DISABLED);
	}

	public static List<String> getDisabledPackageNames(PackageManager pm) {
		List<String> names = new ArrayList<String>();
		for (ApplicationInfo info : getInstalledApps(pm)) {
			int setting = pm.getApplicationEnabledSetting(info.packageName);
			// An app counts as disabled if its ApplicationInfo says so or its enabled setting is
			// any of the three disabled states; the default setting falls back to info.enabled.
			if (!info.enabled || setting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
					|| setting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
					|| setting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
				names.add(info.packageName);
			}
		}
		return names;
	}

	public static String getAppLabel(String pkg, PackageManager pm) throws PackageManager.NameNotFoundException {
		// Throws NameNotFoundException when the package is not installed; GreenEngine.loadAppInfo
		// catches it.
		return pm.getApplicationLabel(pm.getApplicationInfo(pkg, MATCH_DISABLED)).toString();
	}
}
