/*
 * Dialog button that unchecks the sleep checkbox and then closes the dialog. setChecked notifies
 * that checkbox's change listener only when the state actually changes.
 */
package net.zensaro.appmanager;

import android.view.View;

import net.zensaro.appmanager.view.CustomDialog;

class ResetCheckListener implements View.OnClickListener {

    private final CustomDialog dialog;
    final AppDetailActivity activity;

    ResetCheckListener(AppDetailActivity activity, CustomDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        activity.sleepCheck.setChecked(false);
        dialog.dismiss();
    }
}
