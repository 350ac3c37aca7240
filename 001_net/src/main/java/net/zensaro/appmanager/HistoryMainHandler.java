/*
 * Runs on the creating thread and switches HistoryMainActivity between its loading bar and the
 * history type list.
 */
package net.zensaro.appmanager;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class HistoryMainHandler extends Handler {
    final HistoryMainActivity activity;

    HistoryMainHandler(HistoryMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // LoadMainCountsThread sends message 1 once all four history types are loaded.
            case 1:
                this.activity.loadingBar.setVisibility(View.GONE);
                this.activity.typeListView.setVisibility(View.VISIBLE);
                this.activity.refreshAdapter();
                return;
            // Message 2 shows the loading bar and starts loading the types again.
            case 2:
                this.activity.loadingBar.setVisibility(View.VISIBLE);
                this.activity.typeListView.setVisibility(View.GONE);
                this.activity.loadTypes();
                return;
            default:
                return;
        }
    }
}
