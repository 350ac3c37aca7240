/*
 * Builds and shows the device-admin prompt. UiUtils.showDeviceAdminDialog posts it to the UI
 * thread, so callers on other threads can use it.
 */
package net.zensaro.appmanager.utils;

import android.app.Activity;

import net.zensaro.appmanager.R;
import net.zensaro.appmanager.view.CustomDialog;

class DeviceAdminDialogRunnable implements Runnable {

    private final Activity activity;

    DeviceAdminDialogRunnable(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        final CustomDialog dialog = new CustomDialog(activity);
        dialog.setTitleText(activity.getResources().getString(R.string.root_dialog_title));
        dialog.setContentText(activity.getResources().getString(R.string.app_device_admin));
        dialog.setState(2);
        // Made non-cancelable, which leaves the two buttons wired below as the ways to close it.
        dialog.setCancelable(false);
        dialog.setSubmitListener(new DeviceAdminConfirmListener(activity, dialog));
        dialog.setCancelListener(new DeviceAdminCancelListener(dialog));
        dialog.show();
    }
}
