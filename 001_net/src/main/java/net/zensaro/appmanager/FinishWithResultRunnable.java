/*
 * Runs after an uninstall attempt from the app detail screen. It closes the progress dialog, sets
 * the activity result, reports the outcome through UiUtils.showUninstallResult and finishes the
 * activity only on success.
 */
package net.zensaro.appmanager;

import android.app.Activity;

import net.zensaro.appmanager.usage.AppListItem;
import net.zensaro.appmanager.utils.UiUtils;

class FinishWithResultRunnable implements Runnable {
    final AppDetailActivity activity;
    private final boolean success;
    private final String targetPackageName;

    FinishWithResultRunnable(AppDetailActivity activity, boolean success, String targetPackageName) {
        this.activity = activity;
        this.success = success;
        this.targetPackageName = targetPackageName;
    }

    @Override
    public void run() {
        // The dialog is dismissed only when it exists, is showing and the activity is not already
        // finishing.
        if (!(this.activity.dialog == null || !this.activity.dialog.isShowing() || this.activity.isFinishing())) {
            this.activity.dialog.dismiss();
        }
        // On failure the item keeps its default field values but is still passed to
        // showUninstallResult.
        AppListItem item = new AppListItem();
        if (this.success) {
            item.resultCode = 0;
            // status copies the activity's flags, and label comes from its appInfo.
            item.status = this.activity.flags;
            item.packageName = this.targetPackageName;
            item.resultCode = 0;
            item.label = this.activity.appInfo.label;
            // The activity's launch intent is returned unchanged as the result data, with
            // RESULT_OK on success and RESULT_CANCELED otherwise.
            this.activity.setResult(Activity.RESULT_OK, this.activity.getIntent());
        } else {
            this.activity.setResult(Activity.RESULT_CANCELED, this.activity.getIntent());
        }
        UiUtils.showUninstallResult(this.activity.appListManager, this.activity, item);
        // On failure the activity stays open so the user can see the result and try again.
        if (this.success) {
            this.activity.finish();
        }
    }
}
