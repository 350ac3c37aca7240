/*
 * A background thread loads installed apps into the activity's appList, clears every pinned flag
 * so nothing starts selected, and sends message 2 to show the list.
 */
package net.zensaro.appmanager;

import java.util.Iterator;

import net.zensaro.appmanager.usage.AppInfo;

class LoadAppListThread extends Thread {
    final HistoryChildActivity activity;

    LoadAppListThread(HistoryChildActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.appList = this.activity.appLoader.getInstalledApps();
        Iterator iterator = this.activity.appList.iterator();
        while (iterator.hasNext()) {
            ((AppInfo) iterator.next()).pinned = false;
        }
        this.activity.handler.sendEmptyMessage(2);
    }
}
