package net.zensaro.appmanager;

import android.os.Handler;
import android.os.Message;

class SearchMessageHandler extends Handler {
    
    final SearchAppsActivity activity;
    
    SearchMessageHandler(SearchAppsActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void handleMessage(Message msg) {
        // Runs on the looper this handler was created on. 1 refreshes the grid, 2 loads the
        // counts, and any other code is dropped.
        switch (msg.what) {
        case 1:
            this.activity.refreshGrid();
            break;
        case 2:
            this.activity.loadCounts();
            break;
        default:
            break;
        }
    }
}
