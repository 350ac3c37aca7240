/*
 * Dismisses its dialog on click and does nothing else. The activity reference is kept but not used
 * when the button is pressed.
 */
package net.zensaro.appmanager;

import android.view.View;

import net.zensaro.appmanager.view.CustomDialog;

class DialogDismissListener implements View.OnClickListener {

    private final CustomDialog dialog;
    final AppDetailActivity activity;

    DialogDismissListener(AppDetailActivity activity, CustomDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
