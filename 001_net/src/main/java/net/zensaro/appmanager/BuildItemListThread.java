/*
 * A background thread wraps each uninstalled AppRecord from the loader in a HistoryItem, appends
 * it to the activity's uninstalledList, then sends message 3.
 */
package net.zensaro.appmanager;

import com.ixvitro.sysinfo.appinfo.AppRecord;

import java.util.List;

class BuildItemListThread extends Thread {
    final HistoryChildActivity activity;

    BuildItemListThread(HistoryChildActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Items are appended; uninstalledList is not cleared here.
        List uninstalledList = this.activity.appLoader.queryUninstalledRecords();
        for (int i = 0; i < uninstalledList.size(); i++) {
            HistoryItem item = new HistoryItem(this.activity);
            item.record = (AppRecord) uninstalledList.get(i);
            this.activity.uninstalledList.add(item);
        }
        // Message 3 makes HistoryChildHandler hide the loading bar, show the slide list and bind
        // the adapter.
        this.activity.handler.sendEmptyMessage(3);
    }
}
