/*
 * Closes the given CustomDialog when its button is clicked, leaving the SearchAppsActivity open
 * and the stored preferences unchanged.
 */
package net.zensaro.appmanager;

import android.view.View;

import net.zensaro.appmanager.view.CustomDialog;

class CancelClickListener implements View.OnClickListener {
    
    final SearchAppsActivity activity;
    
    private final CustomDialog dialog;
    
    CancelClickListener(SearchAppsActivity activity, CustomDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
