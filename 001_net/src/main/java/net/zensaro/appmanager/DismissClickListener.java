/*
 * Closes the given dialog when clicked and leaves the RecycledLauncherActivity open, unlike
 * DismissFinishClickListener, which also finishes it.
 */
package net.zensaro.appmanager;

import android.view.View;

import net.zensaro.appmanager.view.CustomDialog;

class DismissClickListener implements View.OnClickListener {
    
    final RecycledLauncherActivity activity;
    
    private final CustomDialog dialog;
    
    DismissClickListener(RecycledLauncherActivity activity, CustomDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
    
}
