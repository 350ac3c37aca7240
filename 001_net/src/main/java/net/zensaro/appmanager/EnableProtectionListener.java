/*
 * Confirm button that dismisses the dialog, turns the green work preference on, disables the sleep
 * checkbox and starts an EnableProtectionTask. The task applies auto-boot in the background and
 * then posts 281.
 */
package net.zensaro.appmanager;

import android.view.View;

import com.app.green.GreenPrefs;

import net.zensaro.appmanager.view.CustomDialog;

class EnableProtectionListener implements View.OnClickListener {

    private final CustomDialog dialog;
    final AppDetailActivity activity;

    EnableProtectionListener(AppDetailActivity activity, CustomDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        GreenPrefs.setGreenWork(activity, true);
        activity.sleepCheck.setEnabled(false);
        new Thread(new EnableProtectionTask(this)).start();
    }
}
