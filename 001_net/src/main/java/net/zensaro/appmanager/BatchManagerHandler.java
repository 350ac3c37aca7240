/*
 * Message handler for the batch manager screen that switches its buttons, loading bar, list and
 * wait dialog by message code. Codes 1, 2 and 3 end a load: they enable both buttons, hide the
 * loading bar, show the list and expand every group. Codes 4, 5 and 6 disable the left and right
 * buttons. Code 9 fills the group list, 16 re-enables the refresh button, and unknown codes are
 * ignored.
 */
package net.zensaro.appmanager;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import net.zensaro.appmanager.utils.UiUtils;

class BatchManagerHandler extends Handler {

    final BatchManagerActivity activity;

    BatchManagerHandler(BatchManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                activity.leftButton.setEnabled(true);
                activity.rightButton.setEnabled(true);
                activity.loadingBar.setVisibility(View.GONE);
                activity.listView.setVisibility(View.VISIBLE);
                activity.expandAllGroups();
                return;
            case 4:
                activity.leftButton.setEnabled(false);
                activity.rightButton.setEnabled(false);
                return;
            case 2:
                activity.leftButton.setEnabled(true);
                activity.rightButton.setEnabled(true);
                activity.loadingBar.setVisibility(View.GONE);
                activity.listView.setVisibility(View.VISIBLE);
                activity.expandAllGroups();
                return;
            case 5:
                activity.leftButton.setEnabled(false);
                activity.rightButton.setEnabled(false);
                return;
            case 3:
                activity.leftButton.setEnabled(true);
                activity.rightButton.setEnabled(true);
                activity.loadingBar.setVisibility(View.GONE);
                activity.listView.setVisibility(View.VISIBLE);
                activity.expandAllGroups();
                return;
            case 6:
                activity.leftButton.setEnabled(false);
                activity.rightButton.setEnabled(false);
                return;
            case 7:
                // The wait dialog is stored on the activity so that message 8 can find it and
                // close it later.
                activity.loadingDialog = UiUtils.showWaitDialog(activity, R.string.root_dialog_title,
                        R.string.app_detail_lable_history_dialog_message);
                return;
            case 8:
                // Message 8 does nothing when no dialog was shown or the dialog is already closed.
                if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                    activity.loadingDialog.dismiss();
                    return;
                }
                return;
            case 9:
                // Each delivery of message 9 appends both groups again, so two deliveries add them
                // twice.
                activity.groups.add(activity.firstGroup);
                activity.groups.add(activity.secondGroup);
                activity.loadingBar.setVisibility(View.GONE);
                activity.listView.setVisibility(View.VISIBLE);
                activity.expandAllGroups();
                return;
            case 16:
                activity.refreshButton.setEnabled(true);
                return;
            default:
                return;
        }
    }
}
