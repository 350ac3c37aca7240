/*
 * The constructor snapshots the app list. Then run builds one JSON object per app, writes the
 * array as UTF-8 to the baseapps file, and uploads it with the user id in the path and the task
 * uuid alongside. Every failure is logged and swallowed, so the file stays on disk whenever the
 * upload does not succeed.
 */
package net.zensaro.appmanager.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import net.zensaro.appmanager.usage.AppInfo;

/**
 * Reports the installed apps: writes them as a JSON array to the baseapps file and uploads it the
 * way OperateLogUploadTask uploads the action log. The file is deleted once the server accepts it.
 */
public class AppReportTask implements Runnable {
    private final Context context;
    private final ArrayList<AppInfo> apps;

    public AppReportTask(Context context, ArrayList<AppInfo> apps) {
        this.context = context;
        // The list keeps changing on the loader thread, so the task reports a copy.
        this.apps = new ArrayList<AppInfo>(apps);
    }

    @Override
    public void run() {
        try {
            JSONArray list = new JSONArray();
            for (AppInfo app : apps) {
                JSONObject item = new JSONObject();
                item.put("appPkgName", app.appInfo.packageName);
                item.put("appName", app.label);
                item.put("appVersionName", app.apkPath);
                list.put(item);
            }
            File file = new File(AppReportUtils.getBaseAppsPath(context));
            // The file is overwritten on each run, so an earlier unsent report is replaced rather
            // than appended to.
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(list.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
            boolean ok = NetUtils.uploadFileWithRetry(
                    "http://server-us.backend.example/app/saveBase/" + AppReportUtils.getUserId(context),
                    file, AppReportUtils.getTaskUuid(context), 1);
            // Only a true upload result deletes the file; on false it is left for a later run to
            // overwrite.
            if (ok) {
                file.delete();
            }
        } catch (Exception e) {
            // JSON, IO and network errors all end here, so whoever runs the task never sees a
            // failure.
            Logger.logException("AppReportTask", e);
        }
    }
}
