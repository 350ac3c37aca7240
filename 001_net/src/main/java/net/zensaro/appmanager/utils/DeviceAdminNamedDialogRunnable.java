/*
 * Shows the device-admin prompt that names one package, and is built on the UI thread when
 * UiUtils.showDeviceAdminDialogFor posts it. It matches DeviceAdminDialogRunnable except for the
 * message text.
 */
package net.zensaro.appmanager.utils;

import android.app.Activity;

import net.zensaro.appmanager.R;
import net.zensaro.appmanager.view.CustomDialog;

class DeviceAdminNamedDialogRunnable implements Runnable {

    private final Activity activity;
    private final String packageName;

    DeviceAdminNamedDialogRunnable(Activity activity, String packageName) {
        this.activity = activity;
        this.packageName = packageName;
    }

    @Override
    public void run() {
        final CustomDialog dialog = new CustomDialog(activity);
        dialog.setTitleText(activity.getResources().getString(R.string.root_dialog_title));
        // The package name fills the format argument of the string resource.
        dialog.setContentText(activity.getResources().getString(R.string.apps_device_admin, packageName));
        dialog.setState(2);
        dialog.setCancelable(false);
        dialog.setSubmitListener(new DeviceAdminNamedConfirmListener(activity, dialog));
        dialog.setCancelListener(new DeviceAdminNamedCancelListener(dialog));
        dialog.show();
    }
}
