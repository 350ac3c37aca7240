/*
 * Downloads the app-type database named by an UpdateInfo into a fixed temp file and checks its MD5
 * against dbFileMd5. Only on a match does it have AppNameResolver restore the database. Every
 * failure from download to restore is logged and swallowed, and a hash mismatch ends silently.
 */
package net.zensaro.appmanager.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;

import com.ixvitro.sfdata.AppNameResolver;
import net.zensaro.appmanager.usage.UpdateInfo;

class DbDownloadTask implements Runnable {
    private final UpdateInfo updateInfo;
    private final Context context;

    DbDownloadTask(UpdateInfo info, Context ctx) {
        this.updateInfo = info;
        this.context = ctx;
    }

    @Override
    public void run() {
        FileInputStream fis = null;
        try {
            // Download database file to temp location
            String downloadUrl = "http://server-us.backend.example/file/download/" + updateInfo.dbFileId;
            // The same temp path is rebuilt below for reading, so both places must change together
            // if the name changes.
            String tempPath = AppUtil.getDataDirPath(context, UpdateUtils.TEMP_PATH) +
                    File.separator + "temprl";
            boolean downloaded = NetUtils.downloadFile(downloadUrl,
                    AppReportUtils.getTaskUuid(context), tempPath);
            // A failed download stops here, before any hashing.
            if (!downloaded) return;

            // Verify file integrity via MD5
            fis = new FileInputStream(AppUtil.getDataDirPath(context, UpdateUtils.TEMP_PATH)
                    + File.separator + "temprl");
            String md5 = HashUtil.md5(fis);

            // equals is called on the expected value, so a different hash leaves the current
            // database untouched.
            if (updateInfo.dbFileMd5.equals(md5)) {
                // Restore the database from the downloaded file
                AppNameResolver resolver = null;
                try {
                    resolver = new AppNameResolver(context);
                    resolver.restoreDatabase();
                } catch (Exception e) {
                    Logger.logError("UpdateUtils", e.toString());
                } finally {
                    // The resolver is closed even when restoreDatabase throws.
                    if (resolver != null) {
                        resolver.close();
                    }
                }
            }
        } catch (Exception e) {
            Logger.logError("UpdateUtils", e.toString());
        } finally {
            // The stream is closed last, after the restore, on every path.
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
