/*
 * Click handler that dismisses the dialog and then finishes the RecycledLauncherActivity.
 */
package net.zensaro.appmanager;

import android.view.View;

import net.zensaro.appmanager.view.CustomDialog;

class DismissFinishClickListener implements View.OnClickListener {
    
    final RecycledLauncherActivity activity;
    
    private final CustomDialog dialog;
    
    DismissFinishClickListener(RecycledLauncherActivity activity, CustomDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(View v) {
        // The dialog is dismissed first so it is not left attached to a finishing activity's
        // window.
        dialog.dismiss();
        activity.finish();
    }
    
}
