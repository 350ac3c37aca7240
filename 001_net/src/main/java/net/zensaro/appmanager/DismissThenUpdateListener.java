package net.zensaro.appmanager;

import android.view.View;

import net.zensaro.appmanager.view.CustomDialog;

/**
 * Dialog button that starts the activity's clear data thread, then closes the dialog.
 */
class DismissThenUpdateListener implements View.OnClickListener {

    private final CustomDialog dialog;
    final AppDetailActivity activity;

    DismissThenUpdateListener(AppDetailActivity activity, CustomDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        activity.startClearDataThread();
        dialog.dismiss();
    }
}
