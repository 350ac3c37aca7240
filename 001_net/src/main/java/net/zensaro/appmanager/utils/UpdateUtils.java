/*
 * Starts update work for the app and its database by posting tasks to
 * LockApplication.reportHandler, so the work runs on that handler's thread rather than the
 * caller's. updateDb posts a download only when the update info names a new database file together
 * with its MD5. detectUpdate and checkNewVersion post version-check tasks that are given the
 * caller's handler.
 */
package net.zensaro.appmanager.utils;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import java.io.File;

import net.zensaro.appmanager.LockApplication;
import net.zensaro.appmanager.usage.UpdateInfo;

/**
 * 检查是否需要更新（app和数据库）
 */
public class UpdateUtils {
	public static final String UPDATE_URL = "http://update-server.example/version?";
	public static final String DOWNLOAD_FILE_URL = "http://update-server.example/file/download/";
	public static final String KEY_ITEM_FILESIZE = "filesize";

	private static final String TAG = "UpdateUtils";
	private static final String KEY_ITEM_FILEMD5 = "fileMd5";
	private static final String KEY_ITEM_DB = "db";
	private static final String KEY_ITEM_DB_FILEID = "fileId";
	private static final String KEY_ITEM_UPDATE_DB_VERSIONCODE = "dbVersionCode";
	private static final String KEY_ITEM_UPDATE_DB_LANGUAGE = "language";
	private static final String KEY_ITEM_UPDATE_APP = "app";
	private static final String KEY_ITEM_UPDATE_APP_VERSIONCODE = "appVersionCode";
	private static final String KEY_ITEM_UPDATE_APP_PKGNAME = "appPkgName";
	private static final String KEY_ITEM_UPDATE_APP_VERSIONNAME = "appVersionName";
	private static final String KEY_ITEM_UPDATE_MESSAGE = "message";

	private static final String KEY_ITEM_UPDATE_STATUS = "status";
	private static final String KEY_ITEM_UPDATE_TEST = "test";
	private static final int UPDATE_TEST_FALSE = 0;
	// 检测到新版信息
	public static final int STATUS_HAS_NEW_VERSION = 1;
	/**
	 * File.separator followed by temp, for example /temp on Android. It is only a path fragment,
	 * not a full path.
	 */
	public static final String TEMP_PATH = File.separator + "temp";

	/** 数据库临时文件 **/
	public static final String TEMP_DB_FILE = "temprl";
	/**
	 * 在后台更新数据库
	 * 
	 * @param context
	 * @param info
	 */
	public static void updateDb(Context context, UpdateInfo info) {
		// Nothing is downloaded unless dbUpdate reports a new version and both dbFileId and
		// dbFileMd5 are set. TextUtils.isEmpty treats null as empty.
		if (info.dbUpdate != STATUS_HAS_NEW_VERSION
				|| TextUtils.isEmpty(info.dbFileId)
				|| TextUtils.isEmpty(info.dbFileMd5)) {
			return;
		}
		DbDownloadTask dbDownload = new DbDownloadTask(info, context);
		// Posting keeps the caller's thread free, and tasks posted to one handler run one at a
		// time in posting order.
		LockApplication.reportHandler.post(dbDownload);
	}

	/**
	 * 版本检查是否更新
	 * 
	 * @param context
	 * @param handler
	 */
	public static void detectUpdate(Context context, final Handler handler) {
		// The handler given here is passed to the task, not used to run it.
		FullVersionCheckTask fullVersionChecktask = new FullVersionCheckTask(
				context, handler);
		LockApplication.reportHandler.post(fullVersionChecktask);
	}

	public static void checkNewVersion(Context context, final Handler handler) {
		// Uses the same queue as detectUpdate, so a check posted after another one runs after it
		// finishes.
		AppVersionCheckTask checktask = new AppVersionCheckTask(context, handler);
		LockApplication.reportHandler.post(checktask);
		
	}
}
