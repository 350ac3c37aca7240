/*
 * Background thread that fills the activity's firstGroup and secondGroup with
 * AppFilters.collectNoLauncherApps. initSelection runs only after the groups are filled, and then
 * message 3 tells the activity handler the lists are ready.
 */
package net.zensaro.appmanager;

import com.ixvitro.sysinfo.AppFilters;

class BatchTaskThreadC extends Thread {
    final BatchManagerActivity activity;

    BatchTaskThreadC(BatchManagerActivity activity) {
        this.activity = activity;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        AppFilters.collectNoLauncherApps(this.activity.getApplicationContext(), this.activity.firstGroup, this.activity.secondGroup);
        this.activity.initSelection();
        this.activity.handler.sendEmptyMessage(3);
    }
}
