/*
 * Handles the sleep checkbox. Enabling it may first show the open-green dialog or a one-time tip,
 * and it is refused for the home launcher and input methods. A change that passes disables the
 * checkbox and runs a ProtectionApplyTask thread.
 */
package net.zensaro.appmanager;

import android.app.Activity;
import android.widget.CompoundButton;

import com.app.green.GreenPrefs;
import com.ixvitro.sysinfo.SystemInfo;

import java.util.List;

import net.zensaro.appmanager.prefs.ConfigStore;

class ProtectionCheckListener implements CompoundButton.OnCheckedChangeListener {

    final AppDetailActivity activity;

    ProtectionCheckListener(AppDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.appInfo.pinned = false;
        if (isChecked) {
            // With green work off, the first toggle in the process sets the static initialized
            // flag, shows the dialog and stops. Later toggles fall through to the package checks.
            if (!GreenPrefs.isGreenWork(activity)) {
                if (!LockApplication.initialized) {
                    LockApplication.initialized = true;
                    activity.showOpenGreenDialog();
                    return;
                }
            } else if (!ConfigStore.getInstance(activity).isGreenTipShown()) {
                ConfigStore.getInstance(activity).setGreenTipShown(true);
                activity.uiHandler.sendEmptyMessage(260);
            }
            // The home launcher and the input methods are excluded
            String homePackage = SystemInfo.getHomePackage(activity);
            List<String> imePackages = SystemInfo.getInputMethodPackages(activity);
            // A null home package or a null IME list skips that test. A match unchecks the sleep
            // box and posts 290 or 291.
            if (homePackage != null && homePackage.equals(activity.packageName)) {
                activity.sleepCheck.setChecked(false);
                activity.uiHandler.sendEmptyMessage(290);
                return;
            } else if (imePackages != null && imePackages.contains(activity.packageName)) {
                activity.sleepCheck.setChecked(false);
                activity.uiHandler.sendEmptyMessage(291);
                return;
            }
        }
        activity.sleepCheck.setEnabled(false);
        new Thread(new ProtectionApplyTask(this, isChecked)).start();
        // An extra of 3 sets RESULT_OK with the launching intent.
        switch (activity.getIntent().getIntExtra("BatchManagerActivity", -1)) {
            case 3:
                activity.setResult(Activity.RESULT_OK, activity.getIntent());
            default:
                return;
        }
    }
}
