/*
 * Submit button for the last-launcher warning in UiUtils. It dismisses the dialog without any
 * check.
 */
package net.zensaro.appmanager.utils;

import android.view.View;

import net.zensaro.appmanager.view.CustomDialog;

class DismissListener implements View.OnClickListener {

    private final CustomDialog dialog;

    DismissListener(CustomDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
