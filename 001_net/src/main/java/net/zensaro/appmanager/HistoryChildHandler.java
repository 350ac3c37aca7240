/*
 * Applies HistoryChildActivity's UI changes on the thread that created the handler. The background
 * threads and click listeners send it numbered messages. LoadHistoryThread sends 1,
 * LoadAppListThread sends 2 and BuildItemListThread sends 3; each of these finishes a load by
 * hiding the loading bar and binding the adapter. Messages 4 to 6 show the loading bar and start
 * the matching load on the activity, and 4 and 5 also disable both buttons until 1 or 2 enables
 * them again. Messages 7 to 9 update the choice count and show or dismiss the wait dialog used by
 * BackupHistoryThread and RefreshAppListThread.
 */
package net.zensaro.appmanager;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import net.zensaro.appmanager.utils.UiUtils;

class HistoryChildHandler extends Handler {
    final HistoryChildActivity activity;

    HistoryChildHandler(HistoryChildActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
            case 2:
                this.activity.loadingBar.setVisibility(View.GONE);
                this.activity.listView.setVisibility(View.VISIBLE);
                this.activity.leftButton.setEnabled(true);
                this.activity.rightButton.setEnabled(true);
                this.activity.bindAdapter();
                return;
            case 3:
                this.activity.loadingBar.setVisibility(View.GONE);
                // For uninstalled history the normal list stays hidden and the slide list is shown
                // in its place.
                this.activity.listView.setVisibility(View.GONE);
                this.activity.slideListView.setVisibility(View.VISIBLE);
                this.activity.bindAdapter();
                return;
            case 4:
                // The buttons stay disabled while loading so no action runs on a list being
                // replaced.
                this.activity.loadingBar.setVisibility(View.VISIBLE);
                this.activity.listView.setVisibility(View.GONE);
                this.activity.leftButton.setEnabled(false);
                this.activity.rightButton.setEnabled(false);
                this.activity.loadEnabledApps();
                return;
            case 5:
                this.activity.loadingBar.setVisibility(View.VISIBLE);
                this.activity.listView.setVisibility(View.GONE);
                this.activity.leftButton.setEnabled(false);
                this.activity.rightButton.setEnabled(false);
                this.activity.loadDisabledApps();
                return;
            case 6:
                this.activity.loadingBar.setVisibility(View.VISIBLE);
                this.activity.slideListView.setVisibility(View.GONE);
                this.activity.loadUninstalledApps();
                return;
            case 7:
                this.activity.updateChoiceCount();
                return;
            case 8:
                // The dialog is stored on the activity so message 9 can dismiss it.
                this.activity.dialog = UiUtils.showWaitDialog(this.activity, R.string.root_dialog_title, R.string.app_detail_lable_history_dialog_message);
                return;
            case 9:
                this.activity.updateChoiceCount();
                this.activity.bindAdapter();
                // Dismissing only when the dialog exists and is showing lets message 9 also be
                // sent with no dialog open, as RefreshAppListThread does.
                if (this.activity.dialog != null && this.activity.dialog.isShowing()) {
                    this.activity.dialog.dismiss();
                    return;
                }
                return;
            default:
                return;
        }
    }
}
