/*
 * Confirm button of the delete dialog. It starts a DeleteTask on a new background thread for the
 * given records and closes the dialog at once, without waiting for the deletion to finish.
 */
package net.zensaro.appmanager.ui.recycled;

import android.view.View;

import java.util.List;

import net.zensaro.appmanager.view.CustomDialog;

class DeleteConfirmListener implements View.OnClickListener {

    private final CustomDialog dialog;
    private final List list;
    final UninstalledActivity activity;

    DeleteConfirmListener(UninstalledActivity activity, CustomDialog dialog, List list) {
        this.activity = activity;
        this.dialog = dialog;
        this.list = list;
    }

    /**
     * The list is the adapter's own selection list, passed in by confirmDelete, not a copy.
     */
    @Override
    public void onClick(View view) {
        (new Thread(new DeleteTask(this,list))).start();
        dialog.dismiss();
    }
}
