/*
 * Storage and package helpers. They find a writable external storage root, copy files there
 * directly or through a root script, measure directories, save icons as PNG, and query installed
 * packages by name and by system or non-system type. getSdcardWritablePath keeps its answer in a
 * static cache that each later call rechecks for writability. copyApkToTemp and the database path
 * code both build on it.
 */
package com.ixvitro.appkiller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import com.ixvitro.root.RandomStrings;
import com.ixvitro.root.RootManager;
import com.ixvitro.root.ShellExecutor;
import com.ixvitro.root.ShellResult;
import net.zensaro.appmanager.utils.FileUtil;

public class StorageUtil {

	public static String copyApkToTemp(String srcPath) {
		String ret = null;
		String outDir = getSdcardWritablePath();
		if (outDir == null) {
			return ret;
		}
		outDir += "/uusafe/";
		// Gives the copy a random 64-character name under the fixed subdirectory. Returns the new
		// path, or null when no storage root exists or the copy fails.
		String randomStr = RandomStrings.randomString(64);
		String apkPath = outDir + randomStr + ".apk";
		StorageUtil cpUtil = new StorageUtil();
		if (cpUtil.copyFile(srcPath, apkPath)) {
			ret = apkPath;
		}

		return ret;
	}

	/*
	 * 判断手机是否Root
	 * @return ture:已经ROOT false:没有root
	 */
	public static boolean isRooted() {
		boolean ret = false;
		// Only these two fixed locations are checked for an su binary.
		ret = new File("/system/bin/su").exists();
		if (!ret) {
			ret = new File("/system/xbin/su").exists();
		}
		return ret;
	}

	/**
	 * 得到文件夹大小（字节为基本单位）
	 *
	 * @param directory
	 * @return
	 */
	public static long getDirSize(String directory) {
		// Sums file lengths recursively. Null or empty input returns 0, and a missing or
		// unlistable directory adds 0. Example: a directory holding a 10-byte file and a
		// subdirectory with a 5-byte file gives 15.
		long dirSize = 0;

		if (directory == null || directory.length() == 0) {
			return dirSize;
		}

		File dir = new File(directory);
		if (dir.exists()) {
			File[] files = dir.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						dirSize += getDirSize(files[i].getPath());
					} else {
						dirSize += files[i].length();
					}
				}
			}
		}

		return dirSize;
	}

	public boolean saveDrawableAsPng(Drawable drawable, String filePath) {
		boolean result = true;
		try {
			Bitmap img;
			// For a StateListDrawable, only the currently shown state is saved. Any other drawable
			// that is not a BitmapDrawable, such as an adaptive icon, is drawn at its own size.
			if (drawable instanceof StateListDrawable) {
				StateListDrawable stateListDrawable = (StateListDrawable) drawable;
				// If the current state is not a BitmapDrawable, the cast throws and the last catch
				// returns false.
				BitmapDrawable b1 = (BitmapDrawable) stateListDrawable.getCurrent();
				img = b1.getBitmap();
			} else if (drawable instanceof BitmapDrawable) {
				BitmapDrawable bd = (BitmapDrawable) drawable;
				img = bd.getBitmap();
			} else {
				// A drawable with no intrinsic size makes createBitmap throw, which is also turned
				// into false.
				img = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
				drawable.setBounds(0, 0, img.getWidth(), img.getHeight());
				drawable.draw(new Canvas(img));
			}
			File iconFile = new File(filePath);
			File fileDir = iconFile.getParentFile();
			FileUtil fu = new FileUtil();
			// The parent directory must exist or be creatable; otherwise nothing is written and
			// false is returned.
			if (fu.mkdirs(fileDir)) {
				iconFile.createNewFile();
				FileOutputStream fos = new FileOutputStream(iconFile);
				img.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
				result = true;
			} else {
				result = false;
			}
		} catch (FileNotFoundException e) {
			result = false;
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result
				;
	}

	/**
	 * Scans every installed package for one that matches both name and type (1 system, 2 other).
	 * Returns its versionCode, or -1 when none matches.
	 */
	public static int getVersionCode(Context ctx, String packageName, int type) {
		int versionCode = -1;
		List<PackageInfo> pinfo = ctx.getPackageManager()
				.getInstalledPackages(0);
		for (int i = 0; i < pinfo.size(); i++) {
			PackageInfo pi = pinfo.get(i);
			if (pi.packageName.equals(packageName)
					&& AppTypeHelper.getAppType(pi) == type) {
				versionCode = pi.versionCode;
				break;
			}
		}
		return versionCode;
	}

	/**
	 * Uses the same name-and-type match as getVersionCode, returning whether any package satisfies
	 * it.
	 */
	public static boolean hasInstalledPackage(Context ctx, String packageName,
                                              int type) {
		boolean ret = false;
		List<PackageInfo> pinfo = ctx.getPackageManager()
				.getInstalledPackages(0);
		for (int i = 0; i < pinfo.size(); i++) {
			PackageInfo pi = pinfo.get(i);
			if (pi.packageName.equals(packageName)
					&& AppTypeHelper.getAppType(pi) == type) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	/**
	 * Returns the package's enabled flag, or false when the package is not installed.
	 */
	public static boolean isPackageEnabled(Context ctx, String packageName) {
		boolean ret = false;
		List<PackageInfo> pinfo = ctx.getPackageManager()
				.getInstalledPackages(0);
		for (int i = 0; i < pinfo.size(); i++) {
			PackageInfo pi = pinfo.get(i);
			if (pi.packageName.equals(packageName)) {
				ret = pi.applicationInfo.enabled;
				break;
			}
		}
		return ret;
	}

	/**
	 * Parses what follows the first titlePath.length() characters. ("backup12", "backup") gives
	 * 12. ("backup", "backup") gives -1 because the path is not longer. A non-numeric suffix also
	 * gives -1.
	 */
	public static int parseSuffixNumber(String filePath, String titlePath) {
		int ret = -1;
		if (filePath.length() > titlePath.length()) {
			int p = filePath.indexOf(titlePath);
			if (p >= 0) {
				String numStr = filePath.substring(titlePath.length());
				try {
					ret = Integer.parseInt(numStr);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}

	/**
	 * Tries primary external storage, then a sibling "sdcard2", and returns null if neither is
	 * writable. It skips the cache and shell check that getSdcardWritablePath uses.
	 */
	public static String getExternalWritablePath() {
		String sdPath = Environment.getExternalStorageDirectory().getPath();
		File f = new File(sdPath);
		if (!f.canWrite()) { 
			String pp = f.getParent();
			sdPath = pp + "/" + "sdcard2";
			f = new File(sdPath);
			if (!f.canWrite()) {
				sdPath = null;
			}
		}
		return sdPath;
	}

	/**
	 * Last answer of getSdcardWritablePath, reused only while it is still writable.
	 */
	private static String cachedSdPath = null;

	@SuppressLint("SdCardPath")
	public static String getSdcardWritablePath() {
		if (cachedSdPath != null) {
			File file = new File(cachedSdPath);
			boolean win = file.canWrite();
			if (win) {
				return cachedSdPath;
			} else {
				cachedSdPath = null;
			}
		}
		String sdPath = Environment.getExternalStorageDirectory().getPath();
		File f = new File(sdPath);
		if (!f.canWrite()) { 
			String pp = f.getParent();
			sdPath = pp + "/" + "sdcard2";
			f = new File(sdPath);
			if (!f.canWrite()) {
				sdPath = null;
			}
		}
		if (sdPath != null) {
			String cmd = "cd " + sdPath;
			// 无法进入该目录时改用 /sdcard
			ShellResult sret = ShellExecutor.execute(cmd, true, true);
			if (sret != null && sret.errorOutput != null && sret.errorOutput.length() > 0) {
				sdPath = "/sdcard";
			}
		}
		// The result is cached even when null, and a null cache makes the next call probe again.
		cachedSdPath = sdPath;
		return sdPath;
	}

	public boolean copyFileWithRoot(Context ctx, String srcPath, String destPath) {
		boolean ret = true;
		File copyDestFile = new File(destPath);
		File fileDir = copyDestFile.getParentFile();
		FileUtil fu = new FileUtil();
		if (!fu.mkdirs(fileDir)) {
			ret = false;
		} else {
			// Root must be prepared before the script runs. The command runs a helper from the
			// app's data directory with the source and destination as its arguments.
			ret = RootManager.prepareRoot(ctx);
			if (ret) {
				String dataDir = ctx.getApplicationContext()
						.getApplicationInfo().dataDir;
				String cmd = dataDir + File.separator + "zzybakrcv";
				cmd += " zzycp ";
				cmd += srcPath;
				cmd += " ";
				cmd += destPath;
				ret = RootManager.runRootScript(cmd, ctx);
			}
		}

		return ret;
	}

	public boolean copyFile(String srcPath, String destPath) {
		boolean ret = true;
		File srcFile = new File(srcPath);
		// The source must be an existing regular file; a directory or missing path gives false
		// without copying.
		if (!srcFile.exists() || !srcFile.isFile()) {
			ret = false;
		} else {
			File destFile = new File(destPath);
			FileUtil fu = new FileUtil();
			ret = fu.copyFile(srcFile, destFile);
		}

		return ret;
	}
}
