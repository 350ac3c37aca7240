/*
 * Waits briefly, then opens a GreenManager and lets GreenPolicy decide whether to notify about one
 * package, handing it the engine's handler. The manager is closed in finally whenever it was
 * created.
 */
package com.app.green;

import net.zensaro.appmanager.utils.Logger;

class ScanPackageThread extends Thread {
    private final String packageName;
    final GreenEngine owner;

    ScanPackageThread(final GreenEngine owner, final String pkg) {
        this.owner = owner;
        this.packageName = pkg;
    }

    @Override
    public void run() {
        GreenManager mgr = null;
        try {
            // Pauses 300 ms before the check. An interrupt during the sleep lands in the catch,
            // and the check is skipped.
            Thread.sleep(300);
            mgr = new GreenManager(this.owner.appContext);
            GreenPolicy.shouldNotify(this.owner.handler, mgr, this.owner.appContext, this.packageName);
        } catch (Exception e) {
            Logger.logException("GreenManager", e);
        } finally {
            if (null != mgr) {
                mgr.close();
            }
        }
    }
}
