/*
 * A background thread reloads the activity's app list, then sends message 1 so the handler shows
 * the list and enables the buttons.
 */
package net.zensaro.appmanager;

class LoadHistoryThread extends Thread {
    final HistoryChildActivity activity;

    LoadHistoryThread(HistoryChildActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.reloadAppList();
        this.activity.handler.sendEmptyMessage(1);
    }
}
