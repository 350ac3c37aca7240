/*
 * Background thread for mode 1 of the batch list. It passes the checkbox state unchanged to
 * AutoBootHelper.refreshAutoBoot and then posts message 16 to the batch activity's handler.
 */
package net.zensaro.appmanager;

import com.app.green.AutoBootHelper;

class AppStateUpdateThread extends Thread {
    final BatchAppListAdapter adapter;
    private final String packageName;
    private final boolean enabled;

    AppStateUpdateThread(BatchAppListAdapter adapter, String packageName, boolean enabled) {
        this.adapter = adapter;
        this.packageName = packageName;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        AutoBootHelper.refreshAutoBoot(adapter.activity.getApplicationContext(), packageName, enabled);
        adapter.activity.handler.sendEmptyMessage(16);
    }
}
