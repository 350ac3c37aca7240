/*
 * Turns message codes into changes on one AppDetailActivity screen, so work running elsewhere can
 * update the screen through this handler. Some codes open a wait dialog and store it in
 * activity.dialog. The matching completion codes close that dialog if it is still showing, then
 * disable buttons, reset size labels, refresh checkboxes and icons, or show a toast. Two
 * completion paths set RESULT_OK and finish the activity. Every branch reads and writes fields of
 * the activity directly, so those fields must already be set up before any message arrives.
 */
package net.zensaro.appmanager;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.util.List;

import com.app.green.AutoBootHelper;
import net.zensaro.root.RootServiceClient;
import net.zensaro.appmanager.prefs.ConfigStore;
import net.zensaro.appmanager.utils.AppComponentUtils;
import net.zensaro.appmanager.utils.AppUtil;
import net.zensaro.appmanager.utils.UiUtils;

class AppDetailHandler extends Handler {
    /**
     * The screen whose views and fields every case reads and changes; this handler keeps no state
     * of its own.
     */
    final AppDetailActivity activity;

    /**
     * The Handler base is built with no Looper argument, so messages run on the thread that
     * creates this object; UI changes are only valid if that is the main thread.
     */
    AppDetailHandler(AppDetailActivity activity) {
        this.activity = activity;
    }

    @Override // android.os.Handler
    public void handleMessage(Message msg) {
        // Only msg.what is read; msg.obj and the arguments are ignored, and any code not listed
        // falls to default and does nothing.
        switch (msg.what) {
            case 257:
                // The dialog is stored so that a later completion case can close it; a second wait
                // message overwrites the stored reference.
                this.activity.dialog = UiUtils.showWaitDialog(this.activity, R.string.root_dialog_title, R.string.app_detail_lable_load_disable_app);
                return;
            case 258:
                this.activity.dialog = UiUtils.showWaitDialog(this.activity, R.string.root_dialog_title, R.string.app_detail_lable_load_clean_data);
                return;
            case 259:
                this.activity.dialog = UiUtils.showWaitDialog(this.activity, R.string.root_dialog_title, R.string.app_detail_lable_load_clean_cache);
                return;
            case 260:
                this.activity.showGreenIntroDialog();
                return;
            case 261:
                // The null and isShowing check lets this case run even when no wait dialog was
                // opened or it was already closed.
                if (this.activity.dialog != null && this.activity.dialog.isShowing()) {
                    this.activity.dialog.dismiss();
                }
                this.activity.disableButton.setEnabled(false);
                return;
            case 262:
                if (this.activity.dialog != null && this.activity.dialog.isShowing()) {
                    this.activity.dialog.dismiss();
                }
                // After data is cleared, both clean buttons are disabled and both sizes are shown
                // as a formatted zero, because clearing data also removes the cache.
                this.activity.findViewById(R.id.btn_clean_data).setEnabled(false);
                this.activity.findViewById(R.id.btn_clean_cache).setEnabled(false);
                this.activity.dataSizeText.setText(AppUtil.formatFileSize(this.activity, 0L));
                this.activity.cacheSizeText.setText(AppUtil.formatFileSize(this.activity, 0L));
                // Runs after the size labels change, so the disable button is updated against the
                // new state.
                this.activity.updateDisableButton();
                return;
            case 263:
                if (this.activity.dialog != null && this.activity.dialog.isShowing()) {
                    this.activity.dialog.dismiss();
                }
                // Clearing only the cache leaves the data button and data size label as they were.
                this.activity.findViewById(R.id.btn_clean_cache).setEnabled(false);
                this.activity.cacheSizeText.setText(AppUtil.formatFileSize(this.activity, 0L));
                this.activity.updateDisableButton();
                return;
            case 264:
                if (this.activity.dialog != null && this.activity.dialog.isShowing()) {
                    this.activity.dialog.dismiss();
                    return;
                }
                return;
            case 265:
                this.activity.autoStartCheck.setEnabled(true);
                this.activity.greenCheck.setEnabled(true);
                // Boot receivers are queried again and applied to appInfo, so appInfo.state holds
                // fresh values before the comparison below.
                List autoBootItems = AppComponentUtils.queryBootReceivers(this.activity.packageManager);
                AppComponentUtils.applyStatesToApp(this.activity.packageManager, this.activity.appInfo, autoBootItems);
                // If the refreshed state equals pendingCount, the failure toast is shown; the
                // checkbox and button are refreshed in either case.
                if (this.activity.appInfo.state == this.activity.pendingCount) {
                    Toast.makeText(this.activity, R.string.manage_auto_status_fail, Toast.LENGTH_SHORT).show();
                }
                this.activity.updateAutoStartCheck();
                this.activity.updateDisableButton();
                return;
            case 272:
                Toast.makeText(this.activity, R.string.app_detail_lable_kill_process_failed, Toast.LENGTH_SHORT).show();
                return;
            case 275:
                this.activity.dialog = UiUtils.showWaitDialog(this.activity, R.string.app_backuping, R.string.app_backuping_msg);
                return;
            case 276:
                Toast.makeText(this.activity, this.activity.getString(R.string.one_app_backup_completed, this.activity.appInfo.label), Toast.LENGTH_LONG).show();
                return;
            case 277:
                this.activity.dialog = UiUtils.showWaitDialog(this.activity, R.string.root_dialog_title, R.string.app_disabling_msg);
                return;
            case 278:
                if (this.activity.dialog != null && this.activity.dialog.isShowing()) {
                    this.activity.dialog.dismiss();
                }
                Toast.makeText(this.activity, this.activity.getString(R.string.one_app_disable_completed, this.activity.appInfo.label), Toast.LENGTH_LONG).show();
                // The result is set before finish() so it reaches the activity that started this
                // one for a result.
                this.activity.setResult(Activity.RESULT_OK);
                this.activity.finish();
                return;
            case 279:
                this.activity.dialog = UiUtils.showWaitDialog(this.activity, R.string.root_dialog_title, R.string.app_uninstalling_msg);
                return;
            case 280:
                if (this.activity.dialog != null && this.activity.dialog.isShowing()) {
                    this.activity.dialog.dismiss();
                }
                Toast.makeText(this.activity, this.activity.getString(R.string.one_app_uninstall_completed, this.activity.appInfo.label), Toast.LENGTH_LONG).show();
                this.activity.setResult(Activity.RESULT_OK);
                this.activity.finish();
                return;
            case 281:
                this.activity.sleepCheck.setEnabled(true);
                this.activity.refreshGreenCheck();
                this.activity.updateGreenCheckState();
                // The icon follows the green flag read back from AutoBootHelper, not the checkbox,
                // so it shows the stored state even if the change did not apply.
                if (AutoBootHelper.queryInfo(this.activity, this.activity.packageName).hasGreenFlag()) {
                    this.activity.sleepIcon.setBackgroundResource(R.drawable.ic_app_sleep_close);
                } else {
                    this.activity.sleepIcon.setBackgroundResource(R.drawable.ic_app_sleep_open);
                }
                this.activity.clearSizeCache();
                return;
            case 288:
                this.activity.notificationCheck.setEnabled(true);
                this.activity.updateGreenCheckState();
                if (AutoBootHelper.queryInfo(this.activity, this.activity.packageName).hasNotificationFlag()) {
                    this.activity.notificationIcon.setBackgroundResource(R.drawable.ic_app_notification_stop);
                    // Conditions are checked left to right, so the root connection is attempted
                    // only on SDK above 17, when the green dialog has not been shown and the tip
                    // flag is still unset; the flag is saved before the dialog opens, so the tip
                    // appears at most once.
                    if (Build.VERSION.SDK_INT > 17 && !this.activity.greenDialogShown && !ConfigStore.getInstance(this.activity).isTipShown() && RootServiceClient.getInstance(this.activity.getApplicationContext()).connectWithFallback()) {
                        ConfigStore.getInstance(this.activity).setTipShown(true);
                        this.activity.showNotificationTipDialog();
                    }
                } else {
                    this.activity.notificationIcon.setBackgroundResource(R.drawable.ic_app_notification_open);
                }
                this.activity.clearSizeCache();
                return;
            case 289:
                this.activity.autoStartCheck.setEnabled(true);
                this.activity.updateGreenCheckState();
                // As with the other flags, the icon is picked from the value read back from
                // AutoBootHelper after the change.
                if (AutoBootHelper.queryInfo(this.activity, this.activity.packageName).hasAutoBootFlag()) {
                    this.activity.autoStartIcon.setBackgroundResource(R.drawable.ic_auto_disable);
                } else {
                    this.activity.autoStartIcon.setBackgroundResource(R.drawable.ic_auto_enable);
                }
                this.activity.clearSizeCache();
                return;
            case 290:
                UiUtils.showAlertDialog(this.activity, this.activity.getString(R.string.root_dialog_title), this.activity.getString(R.string.default_home_tip, this.activity.appInfo.label));
                return;
            case 291:
                UiUtils.showAlertDialog(this.activity, this.activity.getString(R.string.root_dialog_title), this.activity.getString(R.string.default_input_tip, this.activity.appInfo.label));
                return;
            case 292:
                Toast.makeText(this.activity, this.activity.getString(R.string.one_app_backup_error, this.activity.appInfo.label), Toast.LENGTH_LONG).show();
                return;
            default:
                return;
        }
    }
}
