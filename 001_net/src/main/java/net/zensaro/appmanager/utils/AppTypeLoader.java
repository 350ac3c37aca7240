/*
 * Posts a list of package names for a phone id to a server endpoint, parses the JSON array reply
 * into SfEntry rules, and stores them through AppNameResolver. It finishes by sending message 521
 * to the handler whether or not parsing succeeded, so the handler learns the task ended but not
 * whether anything was stored.
 */
package net.zensaro.appmanager.utils;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.ixvitro.sfdata.AppNameResolver;
import com.ixvitro.sfdata.SfEntry;

class AppTypeLoader implements Runnable {
    private final String phoneId;
    /**
     * Sent as the request body unchanged; its format is set by whoever builds the task.
     */
    private final String packageNames;
    private final Context context;
    private final Handler handler;

    AppTypeLoader(String phoneId, String packageNames, Context context, Handler handler) {
        this.phoneId = phoneId;
        this.packageNames = packageNames;
        this.context = context;
        this.handler = handler;
    }

    public void run() {
        String url = "http://server-us.example/app/searchAppType?phoneId=" + this.phoneId;
        String taskUuid = AppReportUtils.getTaskUuid(this.context);
        String result = NetUtils.httpPostString(url, this.packageNames, taskUuid);
        ArrayList entries = new ArrayList();

        AppNameResolver resolver = null;
        try {
            // A reply that is not a JSON array, or any item missing one of the six fields, throws
            // JSONException. No entries are then stored, even those already parsed.
            JSONArray types = new JSONArray(result);

            int i;
            for (i = 0; i < types.length(); ++i) {
                JSONObject item = types.getJSONObject(i);

                int type = item.getInt("type");
                String rule = item.getString("rule");
                int resultType = item.getInt("resultType");
                int ruleLength = item.getInt("ruleLength");
                String describeCn = item.getString("describeCn");
                String describeEn = item.getString("describeEn");
                // The argument order differs from the order the fields are read: rule, both
                // descriptions, then type, ruleLength, resultType.
                SfEntry entry = new SfEntry(rule, describeCn, describeEn, type, ruleLength, resultType);
                entries.add(entry);
            }

            if (entries.size() > 0) {
                //json解析到的数据集合
                try {
                    // The resolver uses the application context and is closed in finally even if
                    // storeAll throws; a storing error is only logged.
                    resolver = new AppNameResolver(this.context.getApplicationContext());
                    resolver.storeAll(entries);
                } catch (Exception ex) {
                    Logger.logError("ZStatisticsUtil", ex.toString());
                } finally {
                    if (resolver != null) {
                        resolver.close();
                    }
                }
            }
            // The JSONException branch sends the same message, so the handler hears back once
            // whether or not rules were stored.
            this.handler.sendEmptyMessage(521);
        } catch (JSONException ex1) {
            this.handler.sendEmptyMessage(521);
        }
    }
}
