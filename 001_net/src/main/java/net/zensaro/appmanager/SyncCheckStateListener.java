/*
 * Dialog button that dismisses the dialog and resets the notification and auto-start checkboxes
 * from the flags in the given GreenApp settings. It uses the same applicability guards as the
 * batch apply button.
 */
package net.zensaro.appmanager;

import android.view.View;

import com.app.green.GreenApp;

import net.zensaro.appmanager.view.CustomDialog;

class SyncCheckStateListener implements View.OnClickListener {

    private final CustomDialog dialog;
    private final GreenApp settings;
    final AppDetailActivity activity;

    SyncCheckStateListener(AppDetailActivity activity, CustomDialog dialog, GreenApp settings) {
        this.activity = activity;
        this.dialog = dialog;
        this.settings = settings;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        // A notificationState of -1 or a state of 0 leaves the matching checkbox untouched.
        if (activity.appInfo.notificationState != -1) {
            activity.notificationCheck.setChecked(settings.hasNotificationFlag());
        }
        if (activity.appInfo.state != 0) {
            activity.autoStartCheck.setChecked(settings.hasAutoBootFlag());
        }
    }
}
