/*
 * Checks on a background thread whether the policy monitors one package. Only a monitored package
 * produces a message on the engine's handler, and that message carries the package name.
 */
package com.app.green;

import android.os.Message;

class CheckPackageThread extends Thread {
    private final String packageName;
    final GreenEngine owner;

    CheckPackageThread(final GreenEngine owner, final String pkg) {
        this.owner = owner;
        this.packageName = pkg;
    }

    @Override
    public void run() {
        // An unmonitored package sends nothing, so the handler never hears about it.
        if (GreenPolicy.isMonitored(this.owner.appContext, this.packageName)) {
            final Message msg = new Message();
            // The handler dispatches on what, and obj carries the package name back to it.
            msg.what = 3;
            msg.obj = this.packageName;
            this.owner.handler.sendMessage(msg);
        }
    }
}
