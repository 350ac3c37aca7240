/*
 * Worker thread that empties an app's cache folder under /data/data and reports to the detail
 * screen's uiHandler: 259 at start, then 263 after success and a force stop, or 264 on failure.
 */
package net.zensaro.appmanager;

import com.ixvitro.appkiller.AppKiller;
import com.ixvitro.appkiller.BackupHelper;

class ClearCacheThread extends Thread {
    
    final AppDetailActivity activity;
    
    @Override
    public void run() {
        activity.uiHandler.sendEmptyMessage(259);
        if (BackupHelper.removeBackup(activity, "/data/data/" + this.activity.packageName + "/cache", false, false) == true) {
            // kill process
            AppKiller.forceStopRoot(this.activity, this.activity.packageName);
            activity.uiHandler.sendEmptyMessage(263);
        } else {
            activity.uiHandler.sendEmptyMessage(264);
        }
    }
    
    ClearCacheThread(AppDetailActivity activity) {
        this.activity = activity;
    }
}
