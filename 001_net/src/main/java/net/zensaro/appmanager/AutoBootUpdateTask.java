/*
 * Background runnable for AutoBootCheckListener that applies the inverted auto-start choice
 * through AutoBootHelper for the activity's package, then posts message 289 to the activity's
 * uiHandler.
 */
package net.zensaro.appmanager;

import com.app.green.AutoBootHelper;

class AutoBootUpdateTask implements Runnable {

    final AutoBootCheckListener listener;
    private final boolean checked;

    AutoBootUpdateTask(AutoBootCheckListener listener, boolean checked) {
        this.listener = listener;
        this.checked = checked;
    }

    @Override
    public void run() {
        AutoBootHelper.refreshAutoBoot(listener.activity, listener.activity.packageName, !checked);
        listener.activity.uiHandler.sendEmptyMessage(289);
    }
}
