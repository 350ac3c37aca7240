/*
 * Checks the version endpoint for both an app update and a data update, reports the combined
 * result to a handler, and starts the data download itself when only the data is new. It reads the
 * local data version from AppNameResolver and sends the query with test=0 and the task token. It
 * then fills one UpdateInfo from the app and db objects of the JSON reply. Unlike
 * AppVersionCheckTask, it always replies: 261 on a parsed response, or 262 on any exception.
 */
package net.zensaro.appmanager.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

import com.ixvitro.sfdata.AppNameResolver;
import net.zensaro.appmanager.usage.UpdateInfo;

class FullVersionCheckTask implements Runnable {
    private final Context context;
    private final Handler handler;

    FullVersionCheckTask(Context ctx, Handler h) {
        this.context = ctx;
        this.handler = h;
    }

    @Override
    public void run() {
        AppNameResolver resolver = null;
        try {
            // Open the database for version info
            resolver = new AppNameResolver(context);
            int dbVersion = resolver.getVersion();

            // Build request URL
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append("http://server-us.backend.example/version?");
            urlBuilder.append("appPkgName=").append("net.zensaro.appmanager");
            urlBuilder.append("&appVersionCode=").append(AppUtil.getAppVersionCode(context));
            urlBuilder.append("&dbVersionCode=").append(dbVersion);
            urlBuilder.append("&language=").append(AppUtil.getLanguage(context));
            urlBuilder.append("&test=0");

            String json = NetUtils.httpGetWithRetry(urlBuilder.toString(),
                    AppReportUtils.getTaskUuid(context), 1);

            JSONObject root = new JSONObject(json);
            JSONObject appJson = root.getJSONObject("app");
            // Fields stay at their UpdateInfo defaults for any part whose status is not 1, so the
            // handler must check arg1 and dbUpdate before using them.
            UpdateInfo info = new UpdateInfo();

            int appStatus = appJson.getInt("status");
            if (appStatus == 1) {
                info.versionName = appJson.getString("appVersionName");
                info.message = appJson.getString("message");
                info.packageName = appJson.getString("appPkgName");
                info.fileMd5 = appJson.getString("fileMd5");
                info.downloadUrl = "http://server-us.backend.example/file/download/" + appJson.getString("fileId");
            }

            // The db object is required. If it is absent, the exception path sends 262 even when
            // the app part parsed.
            JSONObject dbJson = root.getJSONObject("db");
            int dbStatus = dbJson.getInt("status");
            if (dbStatus == 1) {
                info.dbFileMd5 = dbJson.getString("fileMd5");
                info.dbFileId = dbJson.getString("fileId");
                info.dbUpdate = 1;
            }

            // Notify UI
            Message uiMsg = handler.obtainMessage();
            uiMsg.what = 261;
            uiMsg.arg1 = appStatus;
            uiMsg.obj = info;
            handler.sendMessage(uiMsg);

            // Auto-download database if available
            if (appStatus != 1 && dbStatus == 1) {
                UpdateUtils.updateDb(context, info);
            }
        } catch (Exception e) {
            // Network, JSON and missing-field failures all end here as a bare 262 with no detail.
            // If updateDb throws after 261 was sent, the handler gets 262 as well.
            Message errMsg = handler.obtainMessage();
            errMsg.what = 262;
            handler.sendMessage(errMsg);
        } finally {
            if (resolver != null) {
                resolver.close();
            }
        }
    }
}
