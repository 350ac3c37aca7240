/*
 * Background thread that refreshes one package's auto-boot setting off the caller's thread, then
 * tells the owning engine the work has finished.
 */
package com.app.green;

import net.zensaro.appmanager.R;

class AutoBootThread extends Thread {
    private final String packageName;
    final GreenEngine owner;

    AutoBootThread(final GreenEngine owner, final String packageName) {
        this.owner = owner;
        this.packageName = packageName;
    }

    @Override
    public void run() {
        AutoBootHelper.refreshAutoBoot(this.owner.appContext, this.packageName, false);
        // This runs only after the refresh returns, so the done message always follows the change.
        this.owner.notifyDone(this.packageName, R.string.green_auto_boot_done);
    }
}
