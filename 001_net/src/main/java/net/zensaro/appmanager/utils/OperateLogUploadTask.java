/*
 * Posted by AppReportUtils.uploadActionLogs, it uploads the action log file to a path ending in
 * the user id, sending the task token with it. The file is deleted only when the upload succeeds,
 * so a failed upload keeps it for the next attempt.
 */
package net.zensaro.appmanager.utils;

import android.content.Context;

import java.io.File;

class OperateLogUploadTask implements Runnable {
    private final String userId;
    private final File logFile;
    private final Context context;

    OperateLogUploadTask(String userId, File file, Context ctx) {
        this.userId = userId;
        this.logFile = file;
        this.context = ctx;
    }

    @Override
    public void run() {
        boolean ok = NetUtils.uploadFileWithRetry(
                "http://server-us.backend.example/app/saveOperate/" + userId,
                logFile, AppReportUtils.getTaskUuid(context), 1);
        if (ok) {
            logFile.delete();
        }
    }
}
