/*
 * Handles the confirm button of a dialog: it closes the dialog, turns the green work preference
 * on, then opens BatchManagerActivity with type 3.
 */
package net.zensaro.appmanager;

import android.content.Intent;
import android.view.View;

import com.app.green.GreenPrefs;

import net.zensaro.appmanager.view.CustomDialog;

class BatchManageClickListener implements View.OnClickListener {
    
    final SearchAppsActivity activity;
    
    private final CustomDialog dialog;
    
    BatchManageClickListener(SearchAppsActivity activity, CustomDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(View v) {
        dialog.dismiss();
        GreenPrefs.setGreenWork(activity, true);
        // 跳转界面
        Intent intent = new Intent(activity, BatchManagerActivity.class);
        // Type 3 is the same value SearchItemClickListener sends for the grid's second item.
        intent.putExtra("type", 3);
        activity.startActivity(intent);
    }
    
}
