/*
 * Installs the helper jar under getFilesDir and then sets up root; installHelperJar returns true
 * only when both steps succeed.
 */
package com.ixvitro.appkiller;

import android.content.Context;

import com.ixvitro.root.RootManager;

import java.io.File;

/**
 * Installs the helper jar (the force-stop program that runs as root with app_process) into the
 * app's files folder.
 */
public class HdJarInstaller {

	public static final String JAR_NAME = "frocestopgb.jar";

	public static File getJarFile(Context context) {
		return new File(context.getApplicationContext().getFilesDir(), JAR_NAME);
	}

	/**
	 * Copies the jar from the assets, then answers whether root is granted (and the app's helper
	 * is in place).
	 */
	public static boolean installHelperJar(Context context) {
		// A failed copy returns false before any root request is made.
		if (!RootManager.installAsset(context, JAR_NAME, getJarFile(context))) {
			return false;
		}
		return RootManager.prepareRoot(context);
	}
}
