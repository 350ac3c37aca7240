/*
 * Worker thread that force stops the detail screen's app only if it is running, reporting to
 * uiHandler: 257 at start, 261 on success, 264 on failure. A failed stop also shows a short toast;
 * an exception instead posts 272 and then 264.
 */
package net.zensaro.appmanager;

import android.widget.Toast;

import com.ixvitro.appkiller.AppKiller;
import com.ixvitro.appkiller.PackageQuery;

class KillProcessThread extends Thread {
    
    final AppDetailActivity activity;
    
    @Override
    public void run() {
        boolean running = PackageQuery.isAppRunning(activity, this.activity.packageName);
        // Nothing is posted when the app is not running, so the screen gets neither a start nor an
        // end message.
        if (running == true) {
            this.activity.uiHandler.sendEmptyMessage(257);
            try {
                boolean result = AppKiller.forceStopRoot(activity, this.activity.packageName);
                if(result == true) {
                    this.activity.uiHandler.sendEmptyMessage(261);
                } else {
                    // The toast goes through runOnUiThread because this code runs on a worker
                    // thread.
                    this.activity.runOnUiThread(() -> Toast.makeText(this.activity,
                            R.string.app_detail_lable_kill_process_failed, Toast.LENGTH_SHORT).show());
                    this.activity.uiHandler.sendEmptyMessage(264);
                }
            } catch (Exception e) {
                this.activity.uiHandler.sendEmptyMessage(272);
                this.activity.uiHandler.sendEmptyMessage(264);
            }
            
        }
    }
    
    KillProcessThread(AppDetailActivity activity) {
        this.activity = activity;
    }
}
