/*
 * Callback run once all of TaskDispatcher's worker threads have finished their startup tasks.
 */
package com.ixvitro.sysinfo;

public interface TaskCallback {
    void onAllTasksDone();
}
