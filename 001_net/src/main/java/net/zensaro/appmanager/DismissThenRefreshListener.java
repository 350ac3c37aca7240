package net.zensaro.appmanager;

import android.view.View;

import net.zensaro.appmanager.view.CustomDialog;

/**
 * Dialog button that starts the activity's kill process thread, then closes the dialog.
 */
class DismissThenRefreshListener implements View.OnClickListener {

    private final CustomDialog dialog;
    final AppDetailActivity activity;

    DismissThenRefreshListener(AppDetailActivity activity, CustomDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        activity.startKillProcessThread();
        dialog.dismiss();
    }
}
