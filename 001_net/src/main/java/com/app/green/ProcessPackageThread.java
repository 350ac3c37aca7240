/*
 * Bumps the policy record for one package off the caller's thread. Only when that call returns
 * true does it post a message to the engine's handler.
 */
package com.app.green;

import android.os.Message;

class ProcessPackageThread extends Thread {
    private final String packageName;
    final GreenEngine owner;

    ProcessPackageThread(final GreenEngine owner, final String pkg) {
        this.owner = owner;
        this.packageName = pkg;
    }

    @Override
    public void run() {
        if (GreenPolicy.bumpRecord(this.owner.appContext, this.packageName)) {
            final Message msg = new Message();
            // The handler tells this result apart by what, and obj carries the package name.
            msg.what = 4;
            msg.obj = this.packageName;
            this.owner.handler.sendMessage(msg);
        }
    }
}
