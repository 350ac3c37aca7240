package net.zensaro.appmanager;

import com.ixvitro.appkiller.AppKiller;
import com.ixvitro.appkiller.BackupHelper;

class ClearDataThread extends Thread {
    final AppDetailActivity activity;
    
    @Override
    public void run() {
        // The handler gets one code before removal, then exactly one of 262 or 264 depending on
        // the result.
        activity.uiHandler.sendEmptyMessage(258);
        // The path keeps a trailing slash, e.g. "/data/data/com.example.a/" for package
        // com.example.a; the folder itself stays (-p), as a clear of the phone's leaves it.
        if (BackupHelper.removeBackup(activity, "/data/data/" + this.activity.packageName + "/", false,
                false) == true) {
            // kill process
            AppKiller.forceStopRoot(activity, this.activity.packageName);
            activity.uiHandler.sendEmptyMessage(262);
        } else {
            activity.uiHandler.sendEmptyMessage(264);
        }
    }
    
    ClearDataThread(AppDetailActivity activity) {
        this.activity = activity;
    }
}
