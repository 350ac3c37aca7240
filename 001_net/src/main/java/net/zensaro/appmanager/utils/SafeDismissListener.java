/*
 * Submit button for the UiUtils alert dialog. It dismisses the dialog only when it is non-null and
 * still showing, so repeated clicks do nothing.
 */
package net.zensaro.appmanager.utils;

import android.view.View;

import net.zensaro.appmanager.view.CustomDialog;

class SafeDismissListener implements View.OnClickListener {
    private final CustomDialog dialog;

    SafeDismissListener(CustomDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }
}
