/*
 * Backs up, uninstalls, disables, re-enables and restores apps. Each operation returns a boolean
 * and leaves its reason in the static error code. A backup builds destination paths under
 * "/uusafe/" on the writable storage and wipes any older folder for that app. It then copies the
 * apk and icon and runs the zzybakrcv binary from this app's data directory as root. backupApk
 * then writes the database record and the folder size. Public entry points reset lastErrorCode to
 * 0 first, and callers read it with getLastErrorCode after a false return; both static fields hold
 * only the latest call's state.
 */
package com.ixvitro.appkiller;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import java.io.File;

import net.zensaro.appmanager.R;
import net.zensaro.appmanager.usage.AppInfo;
import net.zensaro.appmanager.utils.FileUtil;
import net.zensaro.appmanager.utils.Logger;
import com.ixvitro.root.RootChecker;
import com.ixvitro.root.RootManager;
import com.ixvitro.sysinfo.appinfo.AppInfoProvider;

public class BackupHelper {

	/**
	 * Set to 1 when the record write fails, 2 when the apk copy fails, 4 when a package command
	 * fails, 6 without writable storage or database path, 7 when a backup file is missing, 10 when
	 * install or enable fails and 13 when the data-dir listing check fails; the worker threads set
	 * 12 on an exception.
	 */
	private static int lastErrorCode;
	/**
	 * Built by the latest createBackupRecord call and read by updateBackupSize, so the size update
	 * must follow the record write for the same app.
	 */
	private static AppRecord currentBackup;

	static {
		lastErrorCode = 0;
		currentBackup = null;
	}

	public static int getLastErrorCode() {
		return lastErrorCode;
	}

	public static void setLastErrorCode(int errorCode) {
		lastErrorCode = errorCode;
	}

	/**
	 * Wraps the value in single quotes for a shell command and turns each embedded quote into '\''
	 * (close, escaped quote, reopen); for example it's becomes 'it'\''s'. A null value becomes the
	 * text null through String.valueOf.
	 */
	private static String shellArg(String value) {
		return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
	}

	/*
	 * nocopy: 0 copies the apk file as well, otherwise only the app data is backed up.
	 */

	private static boolean doBackupApp(Context context, AppInfo applicationInfo, String source, String apkPath, String logoPath, String srcDataPath, String dstDataPath, int nocopy) {
		// Copies the apk only when nocopy is 0, saves the icon, then runs zzybak as root,
		// reporting 45, 55 and 80 to KillQueueManager. A failed copy returns at once with code 2,
		// a missing database path gives code 6, and a root failure returns false without setting a
		// code.
		boolean result = true;
		StorageUtil su = new StorageUtil();
		if (nocopy == 0) {
			File f = new File(source);
			// Reads the apk directly when this process may, otherwise copies it through root.
			if (f.canRead())
				result = su.copyFile(source, apkPath);
			else
				result = su.copyFileWithRoot(context, source, apkPath);

			if (!result) {
				setLastErrorCode(2);
				return result;
			}
		}
		KillQueueManager.getInstance().notifyStatus(applicationInfo.appInfo.packageName, 45);

		su.saveDrawableAsPng(applicationInfo.icon, logoPath);

		KillQueueManager.getInstance().notifyStatus(applicationInfo.appInfo.packageName, 55);

		Context ctx = context.getApplicationContext();
		ApplicationInfo ainfo = ctx.getApplicationInfo();
		// Path of the binary inside this app's own data directory; every root command in this
		// class starts with it.
		String rcvPath = ainfo.dataDir + File.separator + "zzybakrcv";
		// Package name plus sortKey with dots turned to underscores, for example com.a.b with
		// sortKey 2 gives com_a_b2; createBackupRecord builds the same safeName, so the binary and
		// the database use one name.
		String safeName = applicationInfo.appInfo.packageName + applicationInfo.sortKey;
		safeName = safeName.replace('.', '_');

		// The binary receives the destination without its leading slash.
		if (dstDataPath.startsWith("/"))
			dstDataPath = dstDataPath.substring(1);

		String dbPath = DatabaseContext.getGlobalDbPath("unin.db");
		if (dbPath == null) {
			result = false;
			setLastErrorCode(6);
		} else {
			// do backup through the bundled helper binary with root rights
			String cmd = shellArg(rcvPath) + " zzybak " + shellArg(srcDataPath) + " " + shellArg(dstDataPath) + " " + shellArg(safeName) + " " + shellArg(dbPath);
			// If root cannot be prepared the script is skipped and the false result is returned.
			result = RootManager.prepareRoot(context);
			if (result) {
				result = RootManager.runRootScript(cmd, context);
				if (result) {
					KillQueueManager.getInstance().notifyStatus(applicationInfo.appInfo.packageName, 80);
				}
			}
		}
		return result;
	}

	private static boolean doBackupAppForTaskQueue(Context context, AppInfo applicationInfo, String source, String apkPath, String logoPath, String srcDataPath, String dstDataPath, int nocopy) {
		// Same steps as doBackupApp, but progress goes to TaskQueue.notifyProgress instead of
		// KillQueueManager.
		boolean result = true;
		StorageUtil su = new StorageUtil();
		if (nocopy == 0) {
			File f = new File(source);
			if (f.canRead())
				result = su.copyFile(source, apkPath);
			else
				result = su.copyFileWithRoot(context, source, apkPath);

			if (!result) {
				setLastErrorCode(2);
				return result;
			}
		}
		TaskQueue.getInstance().notifyProgress(applicationInfo.appInfo.packageName, 45);

		su.saveDrawableAsPng(applicationInfo.icon, logoPath);

		TaskQueue.getInstance().notifyProgress(applicationInfo.appInfo.packageName, 55);

		Context ctx = context.getApplicationContext();
		ApplicationInfo ainfo = ctx.getApplicationInfo();
		String rcvPath = ainfo.dataDir + File.separator + "zzybakrcv";
		String safeName = applicationInfo.appInfo.packageName + applicationInfo.sortKey;
		safeName = safeName.replace('.', '_');

		if (dstDataPath.startsWith("/"))
			dstDataPath = dstDataPath.substring(1);

		String dbPath = DatabaseContext.getGlobalDbPath("unin.db");
		if (dbPath == null) {
			result = false;
			setLastErrorCode(6);
		} else {
			// do backup through the bundled helper binary with root rights
			String cmd = shellArg(rcvPath) + " zzybak " + shellArg(srcDataPath) + " " + shellArg(dstDataPath) + " " + shellArg(safeName) + " " + shellArg(dbPath);
			result = RootManager.prepareRoot(context);
			if (result) {
				result = RootManager.runRootScript(cmd, context);
				if (result) {
					TaskQueue.getInstance().notifyProgress(applicationInfo.appInfo.packageName, 80);
				}
			}
		}
		return result;
	}

	/**
	 * Stores the passed value in size and writes it with updateSize. backupApk passes the
	 * backup folder size here. The write happens only when the record row already exists;
	 * otherwise this returns false.
	 */
	private static boolean updateBackupSize(Context context, long size) {
		boolean result = false;
		// No record built yet, or an empty key, leaves the size unwritten and returns false.
		if (currentBackup != null) {
			if (currentBackup.recordKey != null && currentBackup.recordKey.length() != 0) {
				UninstallDbManager dbMgr = new UninstallDbManager(context);
				currentBackup.size = size;
				if (dbMgr.isRecordExists(currentBackup.recordKey)) {
					dbMgr.updateSize(currentBackup);
					dbMgr.close();
					dbMgr = null;
					result = true;
				}
			}
		}

		return result;
	}

	private static boolean createBackupRecord(Context context, AppInfo applicationInfo, String dstApkPath, String dstLogoPath, String srcDataPath, int nocopy) {
		// Replaces currentBackup with a fresh record and writes it, updating the row when
		// recordKey already exists so repeating a backup keeps one row per package and sortKey.
		boolean result = false;
		UninstallDbManager dbMgr = new UninstallDbManager(context);
		currentBackup = new AppRecord();

		// A data-only backup copies no apk, so sourcePath holds the package name instead.
		// checkBackupExists uses type to tell the two apart.
		currentBackup.sourcePath = nocopy != 0 ? applicationInfo.appInfo.packageName : dstApkPath;
		currentBackup.backupPath = srcDataPath;
		currentBackup.label = applicationInfo.label;
		currentBackup.recordKey = applicationInfo.appInfo.packageName + applicationInfo.sortKey;
		currentBackup.safeName = currentBackup.recordKey.replace('.', '_');
		currentBackup.type = nocopy;
		currentBackup.packageName = applicationInfo.appInfo.packageName;
		currentBackup.iconPath = dstLogoPath;
		currentBackup.versionName = applicationInfo.apkPath;
		// uninstallDate holds the time the backup record is written.
		long now = System.currentTimeMillis();
		currentBackup.uninstallDate = now;
		if (dbMgr.isRecordExists(currentBackup.recordKey))
			result = dbMgr.updateRecord(currentBackup);
		else
			result = dbMgr.insertRecord(currentBackup);
		dbMgr.close();
		dbMgr = null;
		return result;
	}

	/**
	 * Called after each failed step with the current code; the restore paths pass null for pkgName
	 * and false for remove.
	 */
	public static void rollBack(int errorCode, boolean remove, Context context, String pkgName) {
		if (errorCode != 0) {
			Logger.logError("DmFunHelper", "RollBackAction error:" + errorCode);
		}
		if (remove) {
			switch (errorCode) {
			default:
				break;
			}
		}
	}

	private static void cleanTempApks() {
		// Deletes loose .apk files directly inside the "/uusafe/" folder; subfolders and other
		// files are kept. It returns quietly when there is no writable storage or the folder
		// cannot be listed.
		String path = StorageUtil.getSdcardWritablePath();
		String fpath = null;
		String name = null;
		int len = 0;
		if (path == null)
			return;
		fpath = path + "/uusafe/";
		File dir = new File(fpath);
		File[] files = dir.listFiles();
		if (files == null)
			return;

		// temporary apks are named by 64 characters followed by ".apk"
		len = ".apk".length() + 64;
		adjust: for (int j = 0; j < files.length; j++) {
			if (!files[j].isFile()) {
				continue adjust;
			}
			name = files[j].getName();
			if (!name.endsWith(".apk")) {
				continue adjust;
			}
			// Only names of exactly 68 characters match, for example 64 characters plus .apk is
			// deleted while a.apk, 5 long, is kept.
			if (name.length() == len) {
				files[j].delete();
			}
		}
	}

	private static void deleteDirectory(String path) {
		// Removes the per-app backup folder if present, then clears temporary apks from the shared
		// folder.
		FileUtil fu = new FileUtil();
		File froot = new File(path);
		if (froot.exists()) {
			fu.deleteDirectory(froot);
		}
		cleanTempApks();
	}

	private static boolean backupApk(Context context, AppInfo applicationInfo, int nocopy) {
		// Runs after the files are in place: it derives the same paths as prepareBackup, writes
		// the record and, when the data copy exists, stores the folder size. It returns false with
		// code 6 without storage or code 1 when the record write fails.
		boolean result = false;

		String dataPath = applicationInfo.appInfo.dataDir;
		String apkCompletePath = applicationInfo.appInfo.sourceDir;
		String[] dirs = null;
		int length = 0;
		StringBuilder sbBuild = new StringBuilder(128);
		String fname = null;
		dirs = dataPath.split("/");
		length = dirs.length;
		// Last segment of the data dir; split drops trailing empty parts, so /data/data/com.x/
		// gives com.x.
		fname = dirs[length - 1];
		dirs = apkCompletePath.split("/");
		length = dirs.length;
		// The apk copy is named after the source file plus _uusafe, for example base.apk becomes
		// base.apk_uusafe.
		sbBuild.append(dirs[length - 1]).append("_uusafe");
		String apkpath = sbBuild.toString();
		String path = StorageUtil.getSdcardWritablePath();
		if (path == null) {
			setLastErrorCode(6);
			return result;
		}
		sbBuild.delete(0, sbBuild.length());
		// Per-app folder is storage plus /uusafe/ plus package and sortKey, for example
		// /sdcard/uusafe/com.x3.
		sbBuild.append(path).append("/uusafe/").append(applicationInfo.appInfo.packageName).append(applicationInfo.sortKey);
		path = sbBuild.toString();

		String dstApkPath = new StringBuilder(path).append(File.separator).append(apkpath).toString();
		String dstDataPath = new StringBuilder(path).append(File.separator).append(fname).toString();
		String dstLogoPath = new StringBuilder(path).append(File.separator).append("logo.jpg").toString();

		// The data copy path goes in as srcDataPath, so record.backupPath points at the backed-up
		// data, which restoreData and checkSourceExists rely on.
		result = createBackupRecord(context, applicationInfo, dstApkPath, dstLogoPath, dstDataPath, nocopy);
		if (!result) {
			setLastErrorCode(1);
		} else {
			// The size is taken of the parent, which is the whole per-app folder; its outcome does
			// not change the result.
			File f = new File("/" + dstDataPath);
			if (f.exists()) {
				String sdir = f.getParent();
				long sz = StorageUtil.getDirSize(sdir);
				updateBackupSize(context, sz);
			}
		}
		return result;
	}

	public static String getBackupDir(Context context) {
		// Gives either a folder path or the localized no-storage message, so callers always get
		// displayable text.
		String dir = StorageUtil.getExternalWritablePath();
		if (TextUtils.isEmpty(dir))
			dir = context.getString(R.string.no_sdcard_storage);
		else
			dir += "/uusafe/";
		return dir;
	}

	private static boolean prepareBackup(Context context, AppInfo applicationInfo, int nocopy) {
		// Reports 5, builds the destination paths, wipes this app's earlier backup folder, reports
		// 15 and hands off to doBackupApp; the wipe happens before copying, so the old backup is
		// gone even if the copy then fails.
		boolean result = false;
		KillQueueManager.getInstance().notifyStatus(applicationInfo.appInfo.packageName, 5);
		String dataPath = applicationInfo.appInfo.dataDir;
		String apkCompletePath = applicationInfo.appInfo.sourceDir;
		String[] dirs = null;
		int length = 0;
		StringBuilder sbBuild = new StringBuilder(128);
		String fname = null;
		dirs = dataPath.split("/");
		length = dirs.length;
		fname = dirs[length - 1];
		dirs = apkCompletePath.split("/");
		length = dirs.length;
		sbBuild.append(dirs[length - 1]).append("_uusafe");
		String apkpath = sbBuild.toString();
		String path = StorageUtil.getSdcardWritablePath();
		if (path == null) {
			setLastErrorCode(6);
			return result;
		}
		sbBuild.delete(0, sbBuild.length());
		sbBuild.append(path).append("/uusafe/").append(applicationInfo.appInfo.packageName).append(applicationInfo.sortKey);
		path = sbBuild.toString();

		String dstApkPath = new StringBuilder(path).append(File.separator).append(apkpath).toString();
		String dstDataPath = new StringBuilder(path).append(File.separator).append(fname).toString();
		String dstLogoPath = new StringBuilder(path).append(File.separator).append("logo.jpg").toString();
		deleteDirectory(path);

		KillQueueManager.getInstance().notifyStatus(applicationInfo.appInfo.packageName, 15);

		result = doBackupApp(context, applicationInfo, apkCompletePath, dstApkPath, dstLogoPath, dataPath, dstDataPath, nocopy);

		return result;
	}

	private static boolean prepareBackupChecked(Context context, AppInfo applicationInfo, int nocopy) {
		// TaskQueue variant of prepareBackup; the data-dir listing check must pass first,
		// otherwise it stops with code 13 before touching any files.
		boolean result = RootChecker.checkDataDirListing(context);
		if (!result) {
			setLastErrorCode(13);
			return result;
		}
		RootChecker.restoreState();
		TaskQueue.getInstance().notifyProgress(applicationInfo.appInfo.packageName, 5);
		String dataPath = applicationInfo.appInfo.dataDir;
		String apkCompletePath = applicationInfo.appInfo.sourceDir;
		String[] dirs = null;
		int length = 0;
		StringBuilder sbBuild = new StringBuilder(128);
		String fname = null;
		dirs = dataPath.split("/");
		length = dirs.length;
		fname = dirs[length - 1];
		dirs = apkCompletePath.split("/");
		length = dirs.length;
		sbBuild.append(dirs[length - 1]).append("_uusafe");
		String apkpath = sbBuild.toString();
		String path = StorageUtil.getSdcardWritablePath();
		if (path == null) {
			setLastErrorCode(6);
			result = false;
			return result;
		}
		sbBuild.delete(0, sbBuild.length());
		sbBuild.append(path).append("/uusafe/").append(applicationInfo.appInfo.packageName).append(applicationInfo.sortKey);
		path = sbBuild.toString();

		String dstApkPath = new StringBuilder(path).append(File.separator).append(apkpath).toString();
		String dstDataPath = new StringBuilder(path).append(File.separator).append(fname).toString();
		String dstLogoPath = new StringBuilder(path).append(File.separator).append("logo.jpg").toString();
		deleteDirectory(path);

		TaskQueue.getInstance().notifyProgress(applicationInfo.appInfo.packageName, 15);

		result = doBackupAppForTaskQueue(context, applicationInfo, apkCompletePath, dstApkPath, dstLogoPath, dataPath, dstDataPath, nocopy);

		return result;
	}

	public static boolean backupApp(Context context, AppInfo applicationInfo) {
		// Priority doubles as nocopy, so 0 includes the apk and any other value backs up data
		// only; the record is written only after the files succeed.
		boolean result = true;
		setLastErrorCode(0);
		result = prepareBackup(context, applicationInfo, applicationInfo.priority);
		if (!result) {
			rollBack(lastErrorCode, true, context, applicationInfo.appInfo.packageName);
			return result;
		}
		result = backupApk(context, applicationInfo, applicationInfo.priority);
		if (result)
			KillQueueManager.getInstance().notifyStatus(applicationInfo.appInfo.packageName, 100);
		else
			rollBack(lastErrorCode, true, context, applicationInfo.appInfo.packageName);
		return result;
	}

	public static boolean uninstallApp(Context context, AppInfo applicationInfo) {
		// On success marks the app blocked through AppInfoProvider and reports 100; a failed
		// uninstall sets code 4.
		boolean result = true;
		setLastErrorCode(0);

		result = PmCommands.uninstallPackage(context, applicationInfo);
		if (!result) {
			setLastErrorCode(4);
			rollBack(lastErrorCode, true, context, applicationInfo.appInfo.packageName);
		} else if (!result) {
			setLastErrorCode(14);
			rollBack(lastErrorCode, true, context, applicationInfo.appInfo.packageName);
		} else {
			AppInfoProvider provider = new AppInfoProvider(context);
			provider.saveBlocked(applicationInfo, true);
			TaskQueue.getInstance().notifyProgress(applicationInfo.appInfo.packageName, 100);
		}
		return result;
	}

	public static boolean disableApp(Context context, AppInfo applicationInfo) {
		// On success marks the app pinned and reports 100; failure sets code 4 without calling
		// rollBack.
		boolean result = true;
		setLastErrorCode(0);

		result = PmCommands.disablePackage(context, applicationInfo);
		if (!result) {
			setLastErrorCode(4);
		} else if (!result) {
			setLastErrorCode(14);
			rollBack(lastErrorCode, true, context, applicationInfo.appInfo.packageName);
		} else {
			AppInfoProvider provider = new AppInfoProvider(context);
			provider.savePinned(applicationInfo, true);
			TaskQueue.getInstance().notifyProgress(applicationInfo.appInfo.packageName, 100);
		}
		return result;
	}

	public static boolean backupAndUninstallApp(Context context, AppInfo applicationInfo) {
		// Files are backed up first, the package is uninstalled only if that worked, and the
		// record is written last after progress 95.
		boolean result = true;
		setLastErrorCode(0);

		result = prepareBackupChecked(context, applicationInfo, applicationInfo.priority);
		if (!result) {
			rollBack(lastErrorCode, true, context, applicationInfo.appInfo.packageName);
			return result;
		}

		result = PmCommands.uninstallPackage(context, applicationInfo);
		if (!result) {
			setLastErrorCode(4);
			rollBack(lastErrorCode, true, context, applicationInfo.appInfo.packageName);
		} else {
			TaskQueue.getInstance().notifyProgress(applicationInfo.appInfo.packageName, 95);
			result = backupApk(context, applicationInfo, applicationInfo.priority);
			if (!result) {
				rollBack(lastErrorCode, true, context, applicationInfo.appInfo.packageName);
			} else {
				TaskQueue.getInstance().notifyProgress(applicationInfo.appInfo.packageName, 100);
			}
		}
		return result;
	}

	public static boolean backupAppAndClean(Context context, AppInfo applicationInfo) {
		// Backs up and writes the record, then runs zzyrm on the app's live data dir with clearDb
		// true, so no -p flag is passed.
		boolean result = true;
		setLastErrorCode(0);

		result = prepareBackupChecked(context, applicationInfo, applicationInfo.priority);
		if (!result) {
			rollBack(lastErrorCode, true, context, applicationInfo.appInfo.packageName);
			return result;
		}

		// Read before backupApk so the zzyrm step targets the app's own data dir rather than the
		// backup copy.
		String dataPath = applicationInfo.appInfo.dataDir;
		result = backupApk(context, applicationInfo, applicationInfo.priority);

		if (!result) {
			rollBack(lastErrorCode, true, context, applicationInfo.appInfo.packageName);
		} else {
			TaskQueue.getInstance().notifyProgress(applicationInfo.appInfo.packageName, 95);

			removeBackupDir(context, dataPath);

			TaskQueue.getInstance().notifyProgress(applicationInfo.appInfo.packageName, 100);
		}

		return result;
	}

	public static boolean removeBackup(Context context, String backupDir, boolean clearDb, boolean rebackto) {
		// Runs zzyrm as root on backupDir, adding -p when clearDb is false and -l when rebackto is
		// true; for example false and true give zzyrm -p -l followed by the quoted dir. If root
		// cannot be prepared nothing runs and false is returned.
		boolean result = true;
		result = RootManager.prepareRoot(context);
		if (result) {
			Context ctx = context.getApplicationContext();
			ApplicationInfo ainfo = ctx.getApplicationInfo();
			String rcvPath = ainfo.dataDir + File.separator + "zzybakrcv";
			String cmd = shellArg(rcvPath) + " zzyrm ";

			if (!clearDb) {
				cmd += "-p ";
			}
			if (rebackto) {
				cmd += "-l ";
			}
			cmd += shellArg(backupDir);
			result = RootManager.runRootScript(cmd, context);
		}
		return result;
	}

	private static boolean removeBackupDir(Context context, String backupDir) {
		return removeBackup(context, backupDir, true, false);
	}

	private static boolean restoreData(Context context, AppRecord record) {
		// Root is prepared first; if that fails nothing runs and false is returned without an
		// error code.
		boolean result = RootManager.prepareRoot(context);
		String[] dirs = null;
		int len = 0;
		String targetDataPath = null;
		String rootTargetDataPath = null;
		String sourceDataPath = record.backupPath;

		Context ctx = context.getApplicationContext();
		ApplicationInfo ainfo = ctx.getApplicationInfo();
		String rcvPath = ainfo.dataDir + File.separator + "zzybakrcv";
		String safeName = record.safeName;

		if (result) {
			dirs = record.backupPath.split("/");
			len = dirs.length;
			// Target is data/data/ plus the last segment of backupPath, for example
			// /sdcard/uusafe/com.x3/com.x gives data/data/com.x, passed both relative and with a
			// leading slash.
			targetDataPath = "data/data/" + dirs[len - 1];
			rootTargetDataPath = "/" + targetDataPath;
			String dbPath = DatabaseContext.getGlobalDbPath("unin.db");
			if (dbPath == null) {
				result = false;
				setLastErrorCode(6);
			} else {
				// Arguments to zzyrcv: backup source, relative target, safeName, absolute target,
				// then the database path.
				result = RootManager.runRootScript(shellArg(rcvPath) + " zzyrcv " + shellArg(sourceDataPath) + " " + shellArg(targetDataPath) + " " + shellArg(safeName) + " " + shellArg(rootTargetDataPath) + " " + shellArg(dbPath), context);
			}
		}

		return result;
	}

	/**
	 * Data-only backups (type != 0) have no apk, so they always pass. Otherwise the apk copy at
	 * sourcePath must exist.
	 */
	private static boolean checkBackupExists(Context context, AppRecord record) {
		boolean result = false;
		if (record.type != 0)
			result = true;
		else {
			File f = new File(record.sourcePath);
			result = f.exists();
		}
		return result;
	}

	private static boolean checkSourceExists(Context context, AppRecord record) {
		// backupPath holds the data copy, so this checks the data backup rather than the apk.
		File f = new File(record.backupPath);
		return f.exists();
	}

	private static void clearRecord(Context context, AppRecord record) {
		// Records without a key or safeName are skipped, leaving the database untouched.
		if (record == null || record.recordKey == null || record.safeName == null) {
			return;
		}
		UninstallDbManager dbMgr = new UninstallDbManager(context);
		dbMgr.deleteRecord(record);
		// Also drops the per-record table named by safeName.
		dbMgr.dropTable(record.safeName);
		dbMgr.close();
		dbMgr = null;
	}

	public static boolean deleteBackup(Context context, AppRecord record) {
		// Deletes the row and table, then the whole per-app folder, which is the parent of the
		// data copy; it returns true in every case.
		clearRecord(context, record);
		FileUtil fu = new FileUtil();
		File fsrc = new File(record.backupPath);
		File froot = new File(fsrc.getParent());
		fu.deleteDirectory(froot);
		return true;
	}

	private static boolean restoreFromRecord(Context context, AppRecord record) {
		return restoreData(context, record);
	}

	public static boolean removeIfInstalled(Context context, AppRecord record) {
		// Clears an installed copy before restore so the backed-up apk can be installed; returns
		// true when the package is not installed.
		boolean result = true;

		if (StorageUtil.hasInstalledPackage(context, record.packageName, 1)) {
			if (StorageUtil.getVersionCode(context, record.packageName, 1) > 0) {
				StorageUtil.parseSuffixNumber(record.recordKey, record.packageName);
			}
			result = PmCommands.removePackage(context, record.packageName);
		}

		return result;
	}

	public static boolean restoreBackup(Context context, AppRecord record) {
		// Order: the apk copy must exist (code 7), any installed copy is removed, the apk is
		// installed with -r (code 10), and the data backup must exist (code 7) before zzyrcv
		// restores it.
		boolean result = true;
		setLastErrorCode(0);
		result = checkBackupExists(context, record);
		if (!result) {
			setLastErrorCode(7);
			return result;
		}

		result = removeIfInstalled(context, record);
		if (!result) {
			return result;
		}

		result = PmCommands.installPackage(context, record.sourcePath, record.packageName, "-r");
		if (!result) {
			setLastErrorCode(10);
			rollBack(lastErrorCode, false, context, null);
		} else {
			result = checkSourceExists(context, record);
			if (!result) {
				setLastErrorCode(7);
				rollBack(lastErrorCode, false, context, null);
			} else {
				result = restoreFromRecord(context, record);
				if (!result) {
					rollBack(lastErrorCode, false, context, null);
				}
			}
		}

		return result;
	}

	public static boolean enableApp(Context context, AppRecord record) {
		// Re-enables the package and on success clears the pinned mark that disableApp set.
		boolean result = true;
		setLastErrorCode(0);
		result = PmCommands.enablePackage(context, record.packageName);
		if (!result) {
			setLastErrorCode(10);
			rollBack(lastErrorCode, false, context, null);
		} else {
			AppInfoProvider provider = new AppInfoProvider(context);
			provider.savePinnedRecord(record, false);
		}
		return result;
	}

	public static boolean enableAndRestoreData(Context context, AppRecord record) {
		// Used for data-only records: re-enables the package instead of installing an apk, then
		// restores data the same way restoreBackup does.
		boolean result = true;
		setLastErrorCode(0);

		result = PmCommands.enablePackage(context, record.packageName);
		if (!result) {
			setLastErrorCode(10);
			rollBack(lastErrorCode, false, context, null);
		} else {
			result = checkSourceExists(context, record);
			if (!result) {
				setLastErrorCode(7);
				rollBack(lastErrorCode, false, context, null);
				return result;
			}

			result = restoreFromRecord(context, record);
			if (!result)
				rollBack(lastErrorCode, false, context, null);
		}
		return result;
	}

}
