/*
 * Background step of LockCheckedChangeListener. It passes the inverse of the notification checkbox
 * state to setNotificationEnabled, then posts message 288 to the activity's uiHandler.
 */
package net.zensaro.appmanager;

import com.app.green.AutoBootHelper;

class LockCheckedTask implements Runnable {

    final LockCheckedChangeListener listener;
    private final boolean checked;

    LockCheckedTask(LockCheckedChangeListener listener, boolean checked) {
        this.listener = listener;
        this.checked = checked;
    }

    @Override
    public void run() {
        AutoBootHelper.setNotificationEnabled(listener.activity, listener.activity.packageName, !checked);
        listener.activity.uiHandler.sendEmptyMessage(288);
    }
}
