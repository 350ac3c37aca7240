/*
 * Decodes one record's icon file on the activity's loader thread. It stores the bitmap in the
 * activity's cache under the record's key and sends message 3 to the UI handler.
 */
package net.zensaro.appmanager.ui.recycled;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixvitro.appkiller.AppRecord;

class IconLoadTask implements Runnable {

    private final AppRecord record;
    final AppListAdapter adapter;

    IconLoadTask(AppListAdapter adapter, AppRecord record) {
        this.adapter = adapter;
        this.record = record;
    }

    @Override
    public void run() {
        try {
            Bitmap iconBitmap = BitmapFactory.decodeFile(record.iconPath);
            // decodeFile returns null for a missing or unreadable file. In that case nothing is
            // cached and no message is sent, so each later bind of that row posts a new load.
            if (iconBitmap != null) {
                adapter.activity.bitmapCache.put(record.recordKey, iconBitmap);
                adapter.activity.uiHandler.sendEmptyMessage(3);
            }
        } catch (Exception e) {
        }
    }
}
