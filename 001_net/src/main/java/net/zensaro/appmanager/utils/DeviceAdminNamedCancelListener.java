/*
 * Cancel button for the device-admin dialog that names a package. It dismisses that dialog and
 * does nothing else.
 */
package net.zensaro.appmanager.utils;

import android.view.View;

import net.zensaro.appmanager.view.CustomDialog;

class DeviceAdminNamedCancelListener implements View.OnClickListener {
    private final CustomDialog dialog;

    DeviceAdminNamedCancelListener(CustomDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
