/*
 * Sorts an installed app into system or non-system by passing its ApplicationInfo to a shared
 * filter, and returns 1 for a system app and 2 for any other.
 */
package com.ixvitro.appkiller;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import net.zensaro.appmanager.utils.Logger;
import net.zensaro.appmanager.utils.UiUtils;

public class AppTypeHelper {

	public static String TAG = "AmFunHelper";

	public static int getAppType(PackageInfo packageInfo) {
		int appType = 0;
		// 系统应用为 1，否则为 2
		if (UiUtils.SYSTEM_APP_FILTER.accept(packageInfo.applicationInfo)) {
			appType = 1;
		} else {
			appType = 2;
		}

		return appType;
	}

	public static int getAppType(ApplicationInfo appInfo) {
		int appType = 0;
		// 系统应用为 1，否则为 2
		if (UiUtils.SYSTEM_APP_FILTER.accept(appInfo)) {
			appType = 1;
		} else {
			appType = 2;
		}

		return appType;
	}

	/**
	 * Looks the package up first. If the lookup throws, for example because the package is not
	 * installed, the error is logged and 0 is returned, a value the other two overloads never
	 * give.
	 */
	public static int getAppTypeByPackage(String packageName, PackageManager pm) {
		int appType = 0;
		try {
			PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
			if (UiUtils.SYSTEM_APP_FILTER.accept(packageInfo.applicationInfo)) {
				appType = 1;
			} else {
				appType = 2;
			}
		} catch (Exception e) {
			Logger.logError(TAG, e.toString());
		}
		return appType;
	}
}
