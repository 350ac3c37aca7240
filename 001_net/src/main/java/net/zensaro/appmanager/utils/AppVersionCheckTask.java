/*
 * Asks the version endpoint whether a newer app build exists and, when one does, passes an
 * UpdateInfo to the caller's handler. It reads the local data version from AppNameResolver and
 * builds the query from the package, the app version, that data version and the language. It sends
 * the query with the task token from AppReportUtils and parses the app object of the JSON reply.
 * Only status 1 produces a message; any other status or any failure sends nothing, so the caller
 * gets no reply.
 */
package net.zensaro.appmanager.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

import com.ixvitro.sfdata.AppNameResolver;
import net.zensaro.appmanager.usage.UpdateInfo;

class AppVersionCheckTask implements Runnable {
    private final Context context;
    private final Handler handler;

    AppVersionCheckTask(Context ctx, Handler h) {
        this.context = ctx;
        this.handler = h;
    }

    @Override
    public void run() {
        AppNameResolver resolver = null;
        try {
            // Open database to get version
            resolver = new AppNameResolver(context);
            // The resolver stays open through the request and is closed in finally on every path,
            // including errors.
            int dbVersion = resolver.getVersion();

            // Build request URL
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append("http://server-us.backend.example/version?");
            urlBuilder.append("appPkgName=").append("net.zensaro.appmanager");
            urlBuilder.append("&appVersionCode=").append(AppUtil.getAppVersionCode(context));
            urlBuilder.append("&dbVersionCode=").append(dbVersion);
            urlBuilder.append("&language=").append(AppUtil.getLanguage(context));

            String json = NetUtils.httpGetWithRetry(urlBuilder.toString(),
                    AppReportUtils.getTaskUuid(context), 1);
            // Malformed JSON, a missing app object or a missing field throws into the catch, and
            // the catch only passes the error to Logger.
            JSONObject root = new JSONObject(json);
            JSONObject appJson = root.getJSONObject("app");
            UpdateInfo info = new UpdateInfo();

            int status = appJson.getInt("status");
            if (status == 1) {
                info.versionName = appJson.getString("appVersionName");
                info.message = appJson.getString("message");
                info.packageName = appJson.getString("appPkgName");
                info.fileMd5 = appJson.getString("fileMd5");
                // The download URL is the fixed download prefix plus the returned fileId.
                info.downloadUrl = "http://server-us.backend.example/file/download/" + appJson.getString("fileId");

                Message uiMsg = handler.obtainMessage();
                // Message 263 carries the status in arg1 and the UpdateInfo in obj.
                uiMsg.what = 263;
                uiMsg.arg1 = status;
                uiMsg.obj = info;
                handler.sendMessage(uiMsg);
            }
        } catch (Exception e) {
            Logger.logWarning("UpdateUtils", e.toString());
        } finally {
            if (resolver != null) {
                resolver.close();
            }
        }
    }
}
