/*
 * Runs on the thread started by EnableProtectionListener. It calls updateAutoBoot with true for
 * the activity's package, then posts message 281 to uiHandler.
 */
package net.zensaro.appmanager;

import com.app.green.AutoBootHelper;

class EnableProtectionTask implements Runnable {

    final EnableProtectionListener listener;

    EnableProtectionTask(EnableProtectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        AutoBootHelper.updateAutoBoot(listener.activity, listener.activity.packageName, true);
        listener.activity.uiHandler.sendEmptyMessage(281);
    }
}
