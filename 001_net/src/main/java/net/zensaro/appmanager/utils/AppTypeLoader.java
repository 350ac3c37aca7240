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
    private final String appKey;
    private final Context context;
    private final Handler handler;

    AppTypeLoader(String phoneId, String appKey, Context context, Handler handler) {
        this.phoneId = phoneId;
        this.appKey = appKey;
        this.context = context;
        this.handler = handler;
    }

    public void run() {
        String url = "http://server-us.example/app/searchAppType?phoneId=" + this.phoneId;
        String taskUuid = AppReportUtils.getTaskUuid(this.context);
        String result = NetUtils.httpPostString(url, this.appKey, taskUuid);
        ArrayList buffer = new ArrayList();

        AppNameResolver resolver = null;
        try {
            JSONArray ar = new JSONArray(result);

            int i;
            for (i = 0; i < ar.length(); ++i) {
                JSONObject iPackage = ar.getJSONObject(i);

                int type = iPackage.getInt("type");
                String name = iPackage.getString("rule");
                int resultType = iPackage.getInt("resultType");
                int now = iPackage.getInt("ruleLength");
                String pairValue = iPackage.getString("describeCn");
                String v = iPackage.getString("describeEn");
                SfEntry interVal1 = new SfEntry(name, pairValue, v, type, now, resultType);
                buffer.add(interVal1);
            }

            if (buffer.size() > 0) {
                //json解析到的数据集合
                try {
                    resolver = new AppNameResolver(this.context.getApplicationContext());
                    resolver.storeAll(buffer);
                } catch (Exception ex) {
                    Logger.logError("ZStatisticsUtil", ex.toString());
                } finally {
                    if (resolver != null) {
                        resolver.close();
                    }
                }
            }
            this.handler.sendEmptyMessage(521);
        } catch (JSONException ex1) {
            this.handler.sendEmptyMessage(521);
        }
    }
}
