/*
 * Click handler for the green summary checkbox that copies its new state onto the sleep,
 * auto-start and notification checkboxes. The home launcher and input methods are refused instead.
 */
package net.zensaro.appmanager;

import android.app.Activity;
import android.view.View;

import com.ixvitro.sysinfo.SystemInfo;

import java.util.List;

class LockCheckAllListener implements View.OnClickListener {

    final AppDetailActivity activity;

    LockCheckAllListener(AppDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The home launcher and the input methods are excluded
        String homePackage = SystemInfo.getHomePackage(activity);
        List<String> imePackages = SystemInfo.getInputMethodPackages(activity);
        // For those packages the summary box is unchecked and 290 or 291 is posted. A null home
        // package or a null IME list skips that test.
        if (homePackage != null && homePackage.equals(activity.packageName)) {
            activity.greenCheck.setChecked(false);
            activity.uiHandler.sendEmptyMessage(290);
            return;
        } else if (imePackages != null && imePackages.contains(activity.packageName)) {
            activity.greenCheck.setChecked(false);
            activity.uiHandler.sendEmptyMessage(291);
            return;
        } else {
            // A CompoundButton toggles itself before click listeners run, so isChecked already
            // holds the new value when it is read after the box is disabled.
            activity.greenCheck.setEnabled(false);
            boolean isChecked = activity.greenCheck.isChecked();
            activity.sleepCheck.setChecked(isChecked);
            activity.autoStartCheck.setChecked(isChecked);
            activity.notificationCheck.setChecked(isChecked);
            // The caller gets RESULT_OK only when the BatchManagerActivity extra is 4.
            switch (activity.getIntent().getIntExtra("BatchManagerActivity", -1)) {
                case 4: activity.setResult(Activity.RESULT_OK, activity.getIntent()); return;
                default:return;
            }
        }
    }
}
