/*
 * Removes one package from the policy list on a background thread. The GreenManager is opened just
 * for this call and closed afterwards, and then the owning engine is notified.
 */
package com.app.green;

import net.zensaro.appmanager.R;
import net.zensaro.appmanager.utils.Logger;

class ClearPackageThread extends Thread {
    private final String packageName;
    final GreenEngine owner;

    ClearPackageThread(final GreenEngine owner, final String packageName) {
        this.owner = owner;
        this.packageName = packageName;
    }

    @Override
    public void run() {
        // Declared outside the try so that finally can close it even when the removal throws. It
        // stays null if the constructor itself fails.
        GreenManager mgr = null;
        try {
            mgr = new GreenManager(this.owner.appContext);
            GreenPolicy.removeFromList(mgr, this.owner.appContext, this.packageName);
        } catch (Exception e) {
            Logger.logError("GreenManager", e.toString());
        } finally {
            if (null != mgr) {
                mgr.close();
            }
        }
        // Runs after finally whether the removal succeeded or an exception was logged, so the
        // engine is notified either way.
        this.owner.notifyDone(this.packageName, R.string.green_done);
    }
}
