/*
 * Deletes the backups of the given records off the UI thread and logs one JSON event per record.
 * It sends message 6 to the activity's UI handler before starting and message 1 when done, and
 * saves all events in a single batch through EventRecorder.
 */
package net.zensaro.appmanager.ui.recycled;

import com.ixvitro.appkiller.AppRecord;
import com.ixvitro.appkiller.BackupHelper;

import java.util.Date;
import java.util.List;

import net.zensaro.appmanager.stat.StatEvents;
import net.zensaro.appmanager.utils.EventRecorder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DeleteTask implements Runnable {

    private final List records;
    final DeleteConfirmListener listener;

    DeleteTask(DeleteConfirmListener listener, List records) {
        this.listener = listener;
        this.records = records;
    }

    @Override
    public void run() {
        listener.activity.uiHandler.sendEmptyMessage(6);
        JSONArray jsonArray = new JSONArray();
        // Each record's backup is deleted before its event is built, so a JSON failure skips only
        // that event and never the deletion.
        for (int i = 0; i < records.size(); i++) {
            AppRecord record = (AppRecord) records.get(i);
            BackupHelper.deleteBackup(listener.activity, record);
            try {
                JSONObject object = new JSONObject();
                object.put("name", StatEvents.DELETE_BACKUP);
                object.put("appPkgName", record.packageName);
                object.put("appVersionCode", record.versionName);
                object.put("appTime", UninstalledActivity.DATE_FORMAT.format(new Date(System.currentTimeMillis())));
                jsonArray.put(object);
            } catch (JSONException e) {

            }
        }
        // Saved once, after the loop; an empty record list saves an empty array.
        EventRecorder.getInstance(listener.activity).saveRecords(jsonArray);
        listener.activity.uiHandler.sendEmptyMessage(1);
    }
}
