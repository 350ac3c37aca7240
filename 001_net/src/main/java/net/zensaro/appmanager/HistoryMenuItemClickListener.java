/*
 * Maps a tap on the history menu to an event record and the matching screen on
 * HistoryMainActivity.
 */
package net.zensaro.appmanager;

import android.view.View;
import android.widget.AdapterView;

import net.zensaro.appmanager.tracking.TrackingCodes;
import net.zensaro.appmanager.utils.EventRecorder;

class HistoryMenuItemClickListener implements AdapterView.OnItemClickListener {
    final HistoryMainActivity activity;

    HistoryMenuItemClickListener(HistoryMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Positions 0 to 3 follow the order in which LoadMainCountsThread adds the types: green,
        // disabled, uninstalled and uninstaller. Any other position does nothing. Each case
        // records its tracking event first and then opens the screen.
        switch (position) {
            case 0:
                EventRecorder.getInstance(this.activity).recordEventByName(TrackingCodes.eventCode190011);
                this.activity.openGreenHistory();
                return;
            case 1:
                EventRecorder.getInstance(this.activity).recordEventByName(TrackingCodes.eventCode190012);
                this.activity.openDisabledHistory();
                return;
            case 2:
                EventRecorder.getInstance(this.activity).recordEventByName(TrackingCodes.eventCode190013);
                this.activity.openUninstalledHistory();
                return;
            case 3:
                EventRecorder.getInstance(this.activity).recordEventByName(TrackingCodes.eventCode160000);
                this.activity.openUninstalledActivity();
                return;
            default:
                return;
        }
    }
}
