/*
 * Runnable that EventRecorder.recordEvent starts on its own thread to write one event. It builds a
 * one-element JSON array with the name, package, version code and formatted time, then appends it
 * to the recorder's record file after the recorder has had a chance to rotate.
 */
package net.zensaro.appmanager.utils;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

class EventWriteTask implements Runnable {
    private final String name;
    private final String appPkgName;
    private final String appVersionCode;
    private final long time;
    final EventRecorder outer;
    EventWriteTask(EventRecorder outer, String name, String appPkgName, String appVersionCode, long time) {
        this.outer = outer;
        this.name = name;
        this.appPkgName = appPkgName;
        this.appVersionCode = appVersionCode;
        this.time = time;
    }

    public void run() {
        // One event at a time: the shared timeFormat, the rotation and the append are not safe
        // to run side by side.
        synchronized (this.outer) {
            // Rotation runs before the append, so on a due day the new event goes to the record
            // file rather than into the batch just set aside.
            this.outer.rotateRecords();
            try {
                JSONArray records = new JSONArray();
                JSONObject jTag = new JSONObject();
                jTag.put("name", this.name);
                jTag.put("appPkgName", this.appPkgName);
                jTag.put("appVersionCode", this.appVersionCode);
                jTag.put("appTime", EventRecorder.timeFormat.format(new Date(this.time)));
                records.put(jTag);
                // Any JSON or write failure drops this event without a trace.
                FileUtil.appendJsonArray(this.outer.context, this.outer.recordFile, records);
            } catch (Exception ex) {

            }
        }
    }
}
