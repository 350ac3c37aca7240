/*
 * Saves the apps selected in the history child screen as records, then updates the screen. A
 * background thread sends message 8 so HistoryChildHandler shows a wait dialog. It builds one JSON
 * record per selected AppInfo, saves all records through EventRecorder and turns off auto-boot for
 * the collected packages. It then reloads the app list, clears the adapter's selection and sends
 * message 9 to rebind and dismiss the dialog. Refresh broadcasts for the same packages are sent
 * last.
 */
package net.zensaro.appmanager;

import com.app.green.AutoBootHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.zensaro.appmanager.tracking.TrackingCodes;
import net.zensaro.appmanager.usage.AppInfo;
import net.zensaro.appmanager.utils.EventRecorder;

import org.json.JSONArray;
import org.json.JSONObject;

class BackupHistoryThread extends Thread {
    final HistoryChildActivity activity;

    BackupHistoryThread(HistoryChildActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.handler.sendEmptyMessage(8);
        List packageNames = new ArrayList();
        JSONArray records = new JSONArray();
        for (int i = 0; i < this.activity.appAdapter.getSelectedItems().size(); i++) {
            AppInfo item = (AppInfo) this.activity.appAdapter.getSelectedItems().get(i);
            // The package name is added before the JSON is built, so a record that fails to build
            // is still passed to setAutoBootAll and the broadcasts.
            packageNames.add(item.appInfo.packageName);
            item.pinned = false;
            // A failure while building one record drops only that record. The loop goes on with
            // the next selected item.
            try {
                JSONObject record = new JSONObject();
                record.put("name", TrackingCodes.historyRecordName);
                record.put("appPkgName", item.appInfo.packageName);
                record.put("appVersionCode", item.sortKey);
                record.put("appTime", HistoryChildActivity.dateFormat.format(new Date(System.currentTimeMillis())));
                records.put(record);
            } catch (Exception e) {
            }
        }
        EventRecorder.getInstance(this.activity).saveRecords(records);
        // Every collected package gets false in one call. With no selection the list is empty.
        AutoBootHelper.setAutoBootAll(this.activity, packageNames, false);
        this.activity.reloadAppList();
        // The selection is cleared only after the loop, because the loop reads getSelectedItems()
        // on each pass.
        this.activity.appAdapter.clearSelectedItems();
        this.activity.handler.sendEmptyMessage(9);
        this.activity.sendRefreshBroadcasts(packageNames);
    }
}
