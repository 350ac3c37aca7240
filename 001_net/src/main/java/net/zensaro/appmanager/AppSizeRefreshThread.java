/*
 * Background thread for mode 2 of the batch list. It writes one package's notification flag
 * through AutoBootHelper. It then broadcasts refresh_app_size with the package under the pkgName
 * extra and posts message 16 to the batch activity's handler.
 */
package net.zensaro.appmanager;

import android.content.Intent;

import com.app.green.AutoBootHelper;

class AppSizeRefreshThread extends Thread {
    final BatchAppListAdapter adapter;
    private final String packageName;
    private final boolean enabled;

    AppSizeRefreshThread(BatchAppListAdapter adapter, String packageName, boolean enabled) {
        this.adapter = adapter;
        this.packageName = packageName;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        AutoBootHelper.setNotificationEnabled(adapter.activity.getApplicationContext(), packageName, enabled);
        Intent intent = new Intent();
        intent.setAction("refresh_app_size");
        intent.putExtra("pkgName", packageName);
        adapter.activity.sendBroadcast(intent);
        // Message 16 is the only signal back to the UI thread that this change has finished.
        adapter.activity.handler.sendEmptyMessage(16);
    }
}
