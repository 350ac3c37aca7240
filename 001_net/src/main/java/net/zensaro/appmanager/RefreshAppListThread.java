/*
 * A background thread reloads installed apps, clears all pinned flags and the adapter's selection,
 * and then sends message 9 so the handler rebinds and refreshes the choice count.
 */
package net.zensaro.appmanager;

import java.util.Iterator;

import net.zensaro.appmanager.usage.AppInfo;

class RefreshAppListThread extends Thread {
    final HistoryChildActivity activity;

    RefreshAppListThread(HistoryChildActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.appList = this.activity.appLoader.getInstalledApps();
        Iterator iterator = this.activity.appList.iterator();
        while (iterator.hasNext()) {
            ((AppInfo) iterator.next()).pinned = false;
        }
        // Clearing the selection together with the flags keeps selectedItems empty when no item is
        // pinned.
        this.activity.appAdapter.clearSelectedItems();
        this.activity.handler.sendEmptyMessage(9);
    }
}
