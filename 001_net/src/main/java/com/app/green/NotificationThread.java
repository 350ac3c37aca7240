/*
 * Background thread that disables notifications for one package through AutoBootHelper, then
 * reports completion to the owning engine.
 */
package com.app.green;

import net.zensaro.appmanager.R;

class NotificationThread extends Thread {
    private final String packageName;
    final GreenEngine owner;

    NotificationThread(final GreenEngine owner, final String packageName) {
        this.owner = owner;
        this.packageName = packageName;
    }

    @Override
    public void run() {
        AutoBootHelper.setNotificationEnabled(this.owner.appContext, this.packageName, false);
        // Sent only after the setting call has returned.
        this.owner.notifyDone(this.packageName, R.string.green_notification_done);
    }
}
