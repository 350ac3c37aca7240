/*
 * Cancel button for the device-admin dialog. It only dismisses the dialog it was built with.
 */
package net.zensaro.appmanager.utils;

import android.view.View;

import net.zensaro.appmanager.view.CustomDialog;

class DeviceAdminCancelListener implements View.OnClickListener {

    private final CustomDialog dialog;

    DeviceAdminCancelListener(CustomDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
