/*
 * Background thread that fills the activity's firstGroup and secondGroup with
 * AppFilters.splitByCategoryS. initSelection runs only after the groups are filled, and then
 * message 2 tells the activity handler the lists are ready.
 */
package net.zensaro.appmanager;

import com.ixvitro.sysinfo.AppFilters;

class BatchTaskThreadB extends Thread {
    final BatchManagerActivity activity;

    BatchTaskThreadB(BatchManagerActivity activity) {
        this.activity = activity;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        AppFilters.splitByCategoryS(this.activity.getApplicationContext(), this.activity.firstGroup, this.activity.secondGroup);
        this.activity.initSelection();
        this.activity.handler.sendEmptyMessage(2);
    }
}
