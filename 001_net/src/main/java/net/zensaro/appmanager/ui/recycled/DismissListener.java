/*
 * Cancel button of the delete dialog: it only dismisses the dialog and leaves the selection
 * untouched.
 */
package net.zensaro.appmanager.ui.recycled;

import android.view.View;

import net.zensaro.appmanager.view.CustomDialog;

class DismissListener implements View.OnClickListener {

    private final CustomDialog dialog;
    final UninstalledActivity activity;

    DismissListener(UninstalledActivity activity, CustomDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
