package net.zensaro.appmanager.utils;

import android.view.View;

import net.zensaro.appmanager.view.CustomDialog;

/**
 * Cancel button for the device-admin prompt: only closes it, without opening settings.
 */
class DeviceAdminCancelListener implements View.OnClickListener {

    final DeviceAdminDialogRunnable outer;
    private final CustomDialog dialog;

    DeviceAdminCancelListener(DeviceAdminDialogRunnable outer, CustomDialog dialog) {
        this.outer = outer;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
