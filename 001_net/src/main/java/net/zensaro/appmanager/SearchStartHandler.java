/*
 * On message 123, starts a LoadAppsTask over the app store's active apps when the search index is
 * not marked ready or is empty; other messages are ignored.
 */
package net.zensaro.appmanager;

import android.os.Handler;
import android.os.Message;

import java.net.URL;

class SearchStartHandler extends Handler {
    
    final SearchAppsActivity activity;
    
    SearchStartHandler(SearchAppsActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 123: {
            // build the search index unless it is already filled
            if (!SearchAppsActivity.indexReady || SearchAppsActivity.searchIndex.size() < 1) {
                // An empty URL array is passed because loadEntries never reads its params.
                new LoadAppsTask(activity, activity.appStore.activeApps)
                        .execute(new URL[0]);
            }
        }
            break;
        default:
            break;
        }
    }
}
