/*
 * Handles the install button on an uninstalled-history row by recording a tracking event and
 * opening the app's market page.
 */
package net.zensaro.appmanager;

import android.view.View;

import net.zensaro.appmanager.tracking.TrackingCodes;
import net.zensaro.appmanager.utils.EventRecorder;

class InstallClickListener implements View.OnClickListener {
    final HistorySlideAdapter adapter;
    private final int position;

    InstallClickListener(HistorySlideAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The package and version are read from the item at the position captured when the row was
        // bound. The event is stamped with the current time before the market page opens.
        EventRecorder.getInstance(this.adapter.context).recordEvent(TrackingCodes.eventCode190003, ((HistoryItem) this.adapter.items.get(this.position)).record.packageName, ((HistoryItem) this.adapter.items.get(this.position)).record.version, System.currentTimeMillis());
        this.adapter.openMarket(this.adapter.context, ((HistoryItem) this.adapter.items.get(this.position)).record.packageName);
    }
}
