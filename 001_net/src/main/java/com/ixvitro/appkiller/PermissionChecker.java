/*
 * Wraps PackageManager.checkPermission, whose arguments come permission first, behind a
 * package-first signature.
 */
package com.ixvitro.appkiller;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionChecker {

	/** Whether the package holds the permission; false for a package that is not installed. */
	public static boolean hasPermission(Context context, String pkg, String permission) {
		return context.getPackageManager().checkPermission(permission, pkg) == PackageManager.PERMISSION_GRANTED;
	}
}
