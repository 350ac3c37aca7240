/*
 * Dialog button that closes the dialog first and then takes the user to the notification listener
 * settings through NotificationUtils, using the detail activity as context.
 */
package net.zensaro.appmanager;

import android.view.View;

import net.zensaro.appmanager.utils.NotificationUtils;
import net.zensaro.appmanager.view.CustomDialog;

class DismissAndOpenListener implements View.OnClickListener {

    private final CustomDialog dialog;
    final AppDetailActivity activity;

    DismissAndOpenListener(AppDetailActivity activity, CustomDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        NotificationUtils.openNotificationListenerSettings(activity);
    }
}
