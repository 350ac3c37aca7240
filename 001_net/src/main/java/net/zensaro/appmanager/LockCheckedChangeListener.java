/*
 * Handles the notification checkbox. Turning it on is refused for the home launcher and input
 * methods. Otherwise the green summary box is recomputed, the checkbox is disabled and a
 * LockCheckedTask thread applies the inverted state, posting 288 when finished.
 */
package net.zensaro.appmanager;

import android.app.Activity;
import android.widget.CompoundButton;

import com.ixvitro.sysinfo.SystemInfo;

import java.util.List;

class LockCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    final AppDetailActivity activity;

    LockCheckedChangeListener(AppDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Pinned is cleared on every toggle, including the refused ones.
        activity.appInfo.pinned = false;
        if (isChecked) {
            // The home launcher and the input methods are excluded
            String homePackage = SystemInfo.getHomePackage(activity);
            List<String> imePackages = SystemInfo.getInputMethodPackages(activity);
            // Null lookups skip their test. A match reverts the notification checkbox and posts
            // 290 or 291 to uiHandler.
            if (homePackage != null && homePackage.equals(activity.packageName)) {
                activity.notificationCheck.setChecked(false);
                activity.uiHandler.sendEmptyMessage(290);
                return;
            } else if (imePackages != null && imePackages.contains(activity.packageName)) {
                activity.notificationCheck.setChecked(false);
                activity.uiHandler.sendEmptyMessage(291);
                return;
            }
        }
        activity.refreshGreenCheck();
        activity.notificationCheck.setEnabled(false);
        new Thread(new LockCheckedTask(this, isChecked)).start();
        // An extra of 2 sets RESULT_OK with the launching intent. Case 2 falls into the returning
        // default.
        switch (activity.getIntent().getIntExtra("BatchManagerActivity", -1)) {
            case 2:
                activity.setResult(Activity.RESULT_OK, activity.getIntent());
            default:
                return;
        }
    }
}
