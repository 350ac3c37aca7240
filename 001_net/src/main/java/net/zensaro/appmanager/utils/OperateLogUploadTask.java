package net.zensaro.appmanager.utils;

import android.content.Context;

import java.io.File;

class OperateLogUploadTask implements Runnable {
    private final String operateCode;
    private final File logFile;
    private final Context context;

    OperateLogUploadTask(String opCode, File file, Context ctx) {
        this.operateCode = opCode;
        this.logFile = file;
        this.context = ctx;
    }

    @Override
    public void run() {
        boolean ok = NetUtils.uploadFileWithRetry(
                "http://server-us.backend.example/app/saveOperate/" + operateCode,
                logFile, AppReportUtils.getTaskUuid(context), 1);
        if (ok) {
            logFile.delete();
        }
    }
}
