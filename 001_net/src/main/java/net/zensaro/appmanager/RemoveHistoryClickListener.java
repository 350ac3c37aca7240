/*
 * Handles a tap on an uninstalled-history row's content. It records a tracking event, deletes the
 * stored record for that package through the activity's loader, removes the item from the
 * adapter's list and rebinds.
 */
package net.zensaro.appmanager;

import android.view.View;

import net.zensaro.appmanager.tracking.TrackingCodes;
import net.zensaro.appmanager.utils.EventRecorder;

class RemoveHistoryClickListener implements View.OnClickListener {
    final HistorySlideAdapter adapter;
    private final int position;

    RemoveHistoryClickListener(HistorySlideAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        EventRecorder.getInstance(this.adapter.context).recordEvent(TrackingCodes.eventCode190002, ((HistoryItem) this.adapter.items.get(this.position)).record.packageName, ((HistoryItem) this.adapter.items.get(this.position)).record.version, System.currentTimeMillis());
        // The stored record is deleted before the item leaves the list, because the package name
        // is read from that item.
        this.adapter.activity.appLoader.deleteRecord(((HistoryItem) this.adapter.items.get(this.position)).record.packageName, 8);
        // The position was captured at bind time. bindAdapter rebinds the rows, so listeners get
        // fresh positions after the list shrinks.
        this.adapter.items.remove(this.position);
        this.adapter.activity.bindAdapter();
    }
}
