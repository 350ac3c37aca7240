/*
 * Background step of ProtectionCheckListener. It calls updateAutoBoot with the sleep checkbox's
 * new state, not inverted, for the activity's package, then posts message 281 to uiHandler.
 */
package net.zensaro.appmanager;

import com.app.green.AutoBootHelper;

class ProtectionApplyTask implements Runnable {

    final ProtectionCheckListener listener;
    private final boolean checked;

    ProtectionApplyTask(ProtectionCheckListener listener, boolean checked) {
        this.listener = listener;
        this.checked = checked;
    }

    @Override
    public void run() {
        AutoBootHelper.updateAutoBoot(listener.activity, listener.activity.packageName, checked);
        listener.activity.uiHandler.sendEmptyMessage(281);
    }
}
