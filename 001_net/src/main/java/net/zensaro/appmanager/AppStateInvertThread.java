package net.zensaro.appmanager;

import com.app.green.AutoBootHelper;

/**
 * Background thread for mode 3 of the batch list. It passes the inverse of the checkbox state to
 * AutoBootHelper.updateAutoBoot and then posts message 16 to the batch activity's handler.
 */
class AppStateInvertThread extends Thread {
    final BatchAppListAdapter adapter;
    private final String packageName;
    private final boolean enabled;

    AppStateInvertThread(BatchAppListAdapter adapter, String packageName, boolean enabled) {
        this.adapter = adapter;
        this.packageName = packageName;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        // The value is negated here: a checked box (true) is passed as false.
        AutoBootHelper.updateAutoBoot(adapter.activity.getApplicationContext(), packageName, !enabled);
        adapter.activity.handler.sendEmptyMessage(16);
    }
}
