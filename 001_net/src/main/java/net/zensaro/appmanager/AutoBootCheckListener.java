/*
 * Reacts to the auto-start checkbox on the app detail screen. Turning it on is refused for
 * whitelisted store packages, the home launcher and input methods. Otherwise the green summary box
 * is recomputed, the checkbox is disabled and an AutoBootUpdateTask thread applies the change,
 * posting 289 to the activity's uiHandler when done.
 */
package net.zensaro.appmanager;

import android.app.Activity;
import android.os.Message;
import android.widget.CompoundButton;

import com.ixvitro.sysinfo.SystemInfo;

import java.util.List;

import net.zensaro.appmanager.utils.AppInfoUtils;
import net.zensaro.appmanager.utils.StoreWhitelist;

class AutoBootCheckListener implements CompoundButton.OnCheckedChangeListener {

    final AppDetailActivity activity;

    AutoBootCheckListener(AppDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Every toggle clears the pinned flag first, including toggles that are then refused.
        activity.appInfo.pinned = false;
        if (isChecked) {
            // A whitelisted package gets a failure text naming its app label, sent as what 1
            // through the shared work handler, and the checkbox is reverted.
            if (StoreWhitelist.getWhitelist().contains(activity.packageName)) {
                Message msg = LockApplication.workHandler.obtainMessage(1);
                msg.obj = activity.getString(R.string.disable_auto_boot_fail,
                        AppInfoUtils.getAppLabel(activity, activity.packageName));
                LockApplication.workHandler.sendMessage(msg);
                activity.autoStartCheck.setChecked(false);
                return;
            }
            // The home launcher and the input methods are excluded
            String homePackage = SystemInfo.getHomePackage(activity);
            List<String> imePackages = SystemInfo.getInputMethodPackages(activity);
            // A null home package or a null IME list just skips that test. A match reverts the
            // checkbox and posts 290 or 291 to uiHandler.
            if (homePackage != null && homePackage.equals(activity.packageName)) {
                activity.autoStartCheck.setChecked(false);
                activity.uiHandler.sendEmptyMessage(290);
                return;
            } else if (imePackages != null && imePackages.contains(activity.packageName)) {
                activity.autoStartCheck.setChecked(false);
                activity.uiHandler.sendEmptyMessage(291);
                return;
            }
        }
        activity.refreshGreenCheck();
        // The checkbox stays disabled while the background thread calls the helper, which keeps
        // repeated toggles from starting overlapping updates.
        activity.autoStartCheck.setEnabled(false);
        new Thread(new AutoBootUpdateTask(this, isChecked)).start();
        // RESULT_OK with the launching intent is set only when the BatchManagerActivity extra is
        // 1. Case 1 falls into default, which only returns.
        switch (activity.getIntent().getIntExtra("BatchManagerActivity", -1)) {
            case 1:
                activity.setResult(Activity.RESULT_OK, activity.getIntent());
            default:
                return;
        }
    }
}
