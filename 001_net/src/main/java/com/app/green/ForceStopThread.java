/*
 * Takes a list of items but acts only on the first one, setting that package's auto-boot flag to
 * false.
 */
package com.app.green;

import java.util.List;

class ForceStopThread extends Thread {
    final GreenEngine owner;
    private final List<AppItem> items;

    ForceStopThread(final GreenEngine owner, final List<AppItem> items) {
        this.owner = owner;
        this.items = items;
    }

    @Override
    public void run() {
        // An empty list makes get(0) throw IndexOutOfBoundsException, which ends this thread.
        AutoBootHelper.setAutoBoot(this.owner.appContext, this.items.get(0).packageName, false);
    }
}
