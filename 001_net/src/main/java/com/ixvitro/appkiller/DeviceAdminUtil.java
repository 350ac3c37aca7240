/*
 * Checks whether a package holds an active device administrator, and opens the system screen that
 * lists device administrators.
 */
package com.ixvitro.appkiller;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class DeviceAdminUtil {

	/**
	 * Calls DevicePolicyManager.packageHasActiveAdmins by reflection on API 8 and above. Any
	 * failure leaves the result false.
	 */
	public static boolean isDeviceAdminActive(Context ctx, String packageName) {
		boolean ret = false;
		if (Build.VERSION.SDK_INT >= 8) {
			try {
				Class<?> clsDevicePolicyManager = Class
						.forName("android.app.admin.DevicePolicyManager");
				Object objDevicePolicyManager = ctx
						.getSystemService(Context.DEVICE_POLICY_SERVICE);
				Object retval = clsDevicePolicyManager
						.getMethod("packageHasActiveAdmins", String.class)
						.invoke(objDevicePolicyManager, packageName);
				ret = (Boolean) retval;
			} catch (Exception e) {
			}
		}
		return ret;
	}

	public static void openDeviceAdminSettings(Context ctx) {
		Intent intent = new Intent();
		intent.setClassName("com.android.settings",
				"com.android.settings.DeviceAdminSettings");
		// NEW_TASK lets a non-activity Context start the screen, and NO_HISTORY keeps it off the
		// back stack. A failed start is ignored.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
		try {
			ctx.startActivity(intent);
		} catch (Exception e) {
		}
	}
}
