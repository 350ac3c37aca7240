/*
 * Background thread that fills the activity's firstGroup and secondGroup with
 * AppFilters.splitByCategoryR. initSelection runs only after the groups are filled, and then
 * message 1 tells the activity handler the lists are ready.
 */
package net.zensaro.appmanager;

import com.ixvitro.sysinfo.AppFilters;

class BatchTaskThreadA extends Thread {
    final BatchManagerActivity activity;

    BatchTaskThreadA(BatchManagerActivity activity) {
        this.activity = activity;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        AppFilters.splitByCategoryR(this.activity.getApplicationContext(), this.activity.firstGroup, this.activity.secondGroup);
        this.activity.initSelection();
        this.activity.handler.sendEmptyMessage(1);
    }
}
