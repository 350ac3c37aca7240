/*
 * Zips the given crash log files into a timestamped archive in the app's log directory and uploads
 * it. After a successful upload it asks CrashHandler to delete the logs, so a failed upload leaves
 * them for a later run. Every exception is swallowed.
 */
package net.zensaro.appmanager.utils;

import android.content.Context;

import java.io.File;

class CrashUploader implements Runnable {

    private final Context context;
    private final File[] files;

    CrashUploader(Context context, File[] files) {
        this.context = context;
        this.files = files;
    }

    public void run() {
        try {
            String dataStr = AppUtil.formatDate("yyyyMMddHHmmss", System.currentTimeMillis());
            // The name is the timestamp followed by __crash.zip, with two underscores as the
            // strings are concatenated.
            String uploadName = dataStr + "_" + "_crash.zip";
            File uploadFile = new File(AppUtil.getDataDirPath(this.context, "/log/") + uploadName);
            // Removes any leftover archive with the same name before zipping; the archive is
            // deleted again after the attempt.
            uploadFile.delete();
            boolean zipOK = FileUtil.zipFiles(this.files, uploadFile);
            if (zipOK) {
                boolean uploadOk = NetUtils.uploadMultipartFile("http://server-us.example/crash/save", uploadName, uploadFile, AppReportUtils.getTaskUuid(this.context));
                if (uploadOk) {
                    CrashHandler.getInstance().deleteLogFiles(true);
                }
            }
            uploadFile.delete();
        } catch (Exception exp) {
        }
    }
}
