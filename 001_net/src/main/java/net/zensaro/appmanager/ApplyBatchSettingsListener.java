/*
 * Dialog button handler that closes the dialog and then pushes the notification and auto-start
 * checkbox states to AutoBootHelper. Each setting is pushed only when the app info marks it as
 * applicable.
 */
package net.zensaro.appmanager;

import android.view.View;

import com.app.green.AutoBootHelper;

import net.zensaro.appmanager.view.CustomDialog;

class ApplyBatchSettingsListener implements View.OnClickListener {

    private final CustomDialog dialog;
    final AppDetailActivity activity;

    ApplyBatchSettingsListener(AppDetailActivity activity, CustomDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        // The notification step is skipped when notificationState is -1. The helper receives the
        // inverse of the checkbox, so a checked box passes false.
        if (activity.appInfo.notificationState != -1) {
            AutoBootHelper.setNotificationEnabled(activity, activity.packageName,
                    !activity.notificationCheck.isChecked());
        }
        // The auto-start step is skipped when state is 0, and it passes the inverted checkbox
        // value in the same way.
        if (activity.appInfo.state != 0) {
            AutoBootHelper.refreshAutoBoot(activity, activity.packageName,
                    !activity.autoStartCheck.isChecked());
        }
    }
}
