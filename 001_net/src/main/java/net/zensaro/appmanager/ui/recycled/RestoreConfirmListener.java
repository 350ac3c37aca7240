/*
 * Confirm button of the reinstall dialog. It restores the whole list, including records whose
 * package is already installed, and then closes the dialog.
 */
package net.zensaro.appmanager.ui.recycled;

import android.view.View;

import java.util.List;

import net.zensaro.appmanager.view.CustomDialog;

class RestoreConfirmListener implements View.OnClickListener {

    private final List list;
    private final CustomDialog dialog;
    final UninstalledActivity activity;

    RestoreConfirmListener(UninstalledActivity activity, List list, CustomDialog dialog) {
        this.activity = activity;
        this.list = list;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        activity.restoreApps(list);
        dialog.dismiss();
    }
}
