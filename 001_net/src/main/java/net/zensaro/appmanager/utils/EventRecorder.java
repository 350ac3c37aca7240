/*
 * Singleton that records app events as JSON in a file in the app's private files directory. Each
 * event is written by its own EventWriteTask thread, which locks the recorder. The task rotates
 * the record file into the upload file at most once a day, starts the upload service, then appends
 * the event. saveRecords appends whole arrays under the same lock.
 */
package net.zensaro.appmanager.utils;

import android.content.Context;
import android.text.format.DateUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONArray;

import net.zensaro.appmanager.prefs.ConfigStore;

public class EventRecorder {
    /**
     * Package-visible because EventWriteTask appends to it directly.
     */
    File recordFile;
    private File uploadFile;
    Context context;
    private static EventRecorder instance;
    static final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    private EventRecorder(Context context) {
        this.context = context;
        this.recordFile = new File(context.getFilesDir(), "burying_point_record");
        this.uploadFile = new File(context.getFilesDir(), "burying_point_record_upload");
    }

    /**
     * Double-checked creation. A null context throws only while no instance exists; later calls
     * ignore the argument. The first context passed is kept for the rest of the process.
     */
    public static EventRecorder getInstance(Context context) {
        if (instance == null) {
            synchronized(EventRecorder.class) {
                if (instance == null) {
                    if (context != null) {
                        instance = new EventRecorder(context);
                    } else {
                        throw new IllegalArgumentException("The argument have to be instance of Context or sub class.");
                    }
                }
            }
        }

        return instance;
    }

    /**
     * Returns at once. Each call starts its own thread, so rapid calls may be written in a
     * different order, though each event keeps its own time.
     */
    public void recordEvent(String name, String appPkgName, String appVersionCode, long time) {
        (new Thread(new EventWriteTask(this, name, appPkgName, appVersionCode, time))).start();
    }

    /**
     * Package and version are null, and org.json's put removes a key given a null value, so the
     * stored event has only name and appTime.
     */
    public void recordEventByName(String name) {
        this.recordEvent(name, null, null, System.currentTimeMillis());
    }

    /**
     * Synchronized on the recorder, the same lock EventWriteTask holds, so bulk writes and single
     * events never interleave.
     */
    public synchronized void saveRecords(JSONArray records) {
        FileUtil.appendJsonArray(this.context, this.recordFile, records);
    }

    public File getUploadFile() {
        return this.uploadFile;
    }

    /**
     * Rotation is due once a full day has passed since ConfigStore's last upload time; a stored 0
     * makes it due at once. This method never updates that time, so while it stays old, every
     * event starts the upload service again.
     */
    final void rotateRecords() {
        long lastRotateTime = ConfigStore.getInstance(this.context).getLastUploadTime();
        if (System.currentTimeMillis() - lastRotateTime >= DateUtils.DAY_IN_MILLIS) {
            // Records set aside earlier wait for their upload; new ones stay in recordFile.
            if (!this.uploadFile.exists())
                this.recordFile.renameTo(this.uploadFile);
            AppReportUtils.startUploadService(this.context);
        }
    }

    /**
     * Does nothing when no file has been set aside.
     */
    public void deleteUploadFile() {
        if (this.uploadFile != null && this.uploadFile.exists()) {
            this.uploadFile.delete();
        }
    }
}
