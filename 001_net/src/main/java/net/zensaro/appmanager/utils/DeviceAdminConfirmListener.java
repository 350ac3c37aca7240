/*
 * Confirm button for the device-admin dialog. It opens the device admin settings through
 * DeviceAdminUtil for the given activity, then dismisses the dialog.
 */
package net.zensaro.appmanager.utils;

import android.app.Activity;
import android.view.View;

import com.ixvitro.appkiller.DeviceAdminUtil;

import net.zensaro.appmanager.view.CustomDialog;

class DeviceAdminConfirmListener implements View.OnClickListener {

    private final Activity activity;
    private final CustomDialog dialog;

    DeviceAdminConfirmListener(Activity activity, CustomDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        DeviceAdminUtil.openDeviceAdminSettings(activity);
        dialog.dismiss();
    }
}
