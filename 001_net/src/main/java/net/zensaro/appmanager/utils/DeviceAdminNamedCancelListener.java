package net.zensaro.appmanager.utils;

import android.view.View;

import net.zensaro.appmanager.view.CustomDialog;

/**
 * Cancel button for the named prompt: only closes it.
 */
class DeviceAdminNamedCancelListener implements View.OnClickListener {
    final DeviceAdminNamedDialogRunnable outer;
    private final CustomDialog dialog;

    DeviceAdminNamedCancelListener(DeviceAdminNamedDialogRunnable outer, CustomDialog dialog) {
        this.outer = outer;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
