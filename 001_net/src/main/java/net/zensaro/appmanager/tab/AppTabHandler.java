/*
 * Turns numbered messages into UI work on AppTabActivity: wait dialogs, dismissals, toasts, update
 * prompts, notifications and list reloads. The activity is held weakly, and a message is ignored
 * once the reference has been cleared. Long actions follow a show, dismiss, report pattern: one
 * code opens loadingDialog only if none is showing, another dismisses it unless the activity is
 * finishing, and a third toasts the count carried in arg1. Uninstall results either hand off to
 * flyToRecycle, whose AnimationEndListener finishes the refresh, or refresh and report at once.
 * RootCheckTask posts 259 and 265 here.
 */
package net.zensaro.appmanager.tab;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.List;

import com.ixvitro.appkiller.KillQueueManager;
import net.zensaro.appmanager.R;
import net.zensaro.appmanager.usage.AppInfo;
import net.zensaro.appmanager.usage.AppListItem;
import net.zensaro.appmanager.usage.UpdateInfo;
import net.zensaro.appmanager.utils.NotificationUtils;
import net.zensaro.appmanager.utils.UiUtils;

/**
 * The no-argument super() binds the handler to the Looper of the thread that constructs it, so
 * every case runs on that thread.
 */
public class AppTabHandler extends Handler {

    /**
     * Raw WeakReference, so each use casts get() to AppTabActivity, Activity or Context as the
     * call needs.
     */
    private final WeakReference activityRef;

    public AppTabHandler(AppTabActivity activity) {
        super();
        activityRef = new WeakReference(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        // A cleared reference means the activity is gone, and then no case runs for the message.
        if (activityRef.get() != null) {
            switch (msg.what) {
                // 显示等待框
                case 256: {
                    ((AppTabActivity) activityRef.get()).loadingDialog = UiUtils.showWaitDialog(((Activity) activityRef.get()), R.string.root_dialog_title, R.string.app_action_wait_un_message);
                    break;
                }
                // 系统软件卸载
                case 257: {
                    // Dismiss only a dialog that exists, is showing and belongs to an activity
                    // that isn't finishing. The same guard recurs in cases 261, 262, 273, 276, 279
                    // and 288.
                    if (((AppTabActivity) activityRef.get()).loadingDialog != null
                            && ((AppTabActivity) activityRef.get()).loadingDialog.isShowing()
                            && !((AppTabActivity) activityRef.get()).isFinishing()) {
                        ((AppTabActivity) activityRef.get()).loadingDialog.dismiss();
                    }
                    // msg.obj must be an AppListItem, and its resultCode picks the path below,
                    // with 0 counting as success.
                    AppListItem item = (AppListItem) msg.obj;
                    // Successes fly to the recycle area first; AnimationEndListener then
                    // refreshes and shows the result. Other items refresh and report at once.
                    if (item.resultCode == 0) {
                        AppTabActivity.flyToRecycle((AppTabActivity) activityRef.get(), item, activityRef);
                    } else {
                        ((AppTabActivity) activityRef.get()).appManager.stopListeners();
                        UiUtils.showUninstallResult(((AppTabActivity) activityRef.get()).appManager, (Activity) activityRef.get(), item);
                    }
                    break;
                }
                // 加载数据不到root权限
                case 259:
                    // Root was not obtained, as reported by RootCheckTask, so the toast is shown
                    // and then the activity finishes.
                    Toast.makeText(((Context) activityRef.get()), R.string.uu_not_have_root, Toast.LENGTH_LONG).show();
                    ((AppTabActivity) activityRef.get()).finish();
                    break;
                // 这是最后一个启动器
                case 260:
                    UiUtils.showLastLauncherWarning(((Activity) activityRef.get()));
                    break;
                // 增加版本更新，如有需要弹出对话框提示用户更新
                case 261:
                    // This outer check skips the whole case for a finishing activity, and the
                    // inner dialog guard repeats it.
                    if (!((AppTabActivity) activityRef.get()).isFinishing()) {
                        if (((AppTabActivity) activityRef.get()).loadingDialog != null
                                && ((AppTabActivity) activityRef.get()).loadingDialog.isShowing()
                                && !((AppTabActivity) activityRef.get()).isFinishing()) {
                            ((AppTabActivity) activityRef.get()).loadingDialog.dismiss();
                        }
                        // arg1 == 1 means an update exists and msg.obj holds its UpdateInfo. Any
                        // other value, such as 0, only toasts that no update is needed.
                        if (msg.arg1 == 1) {
                            AppTabActivity.promptUpdate((AppTabActivity) activityRef.get(), (UpdateInfo) msg.obj);
                        } else {
                            Toast.makeText(((AppTabActivity) activityRef.get()).getApplicationContext(), R.string.no_need_update, Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                    break;
                // The update check failed: dismiss the wait dialog and toast the exception text,
                // unless the activity is finishing.
                case 262:
                    if (!((AppTabActivity) activityRef.get()).isFinishing()) {
                        if (((AppTabActivity) activityRef.get()).loadingDialog != null
                                && ((AppTabActivity) activityRef.get()).loadingDialog.isShowing()
                                && !((AppTabActivity) activityRef.get()).isFinishing()) {
                            ((AppTabActivity) activityRef.get()).loadingDialog.dismiss();
                        }
                        Toast.makeText(((AppTabActivity) activityRef.get()).getApplicationContext(), R.string.app_detail_lable_update_exception, Toast.LENGTH_LONG)
                                .show();
                    }
                    break;
                // 显示升级通知
                case 263:
                    // b is declared without braces, so its scope is the whole switch block.
                    // MSG_CODE 1 and the serialized UpdateInfo travel with the notification, which
                    // targets AppTabActivity.
                    Bundle b = new Bundle();
                    b.putInt("MSG_CODE", 1);
                    b.putSerializable("NOTIFICATION_OBJ", (UpdateInfo) msg.obj);
                    // The same upgrade-title string is passed for the first two text arguments.
                    NotificationUtils.showNotification(((Context) activityRef.get()),
                            AppTabActivity.class,
                            ((AppTabActivity) activityRef.get()).getResources().getString(R.string.app_detail_lable_upgrade_tittle),
                            ((AppTabActivity) activityRef.get()).getResources().getString(R.string.app_detail_lable_upgrade_tittle),
                            ((AppTabActivity) activityRef.get()).getResources().getString(R.string.app_detail_lable_upgrade_content),
                            b);
                    break;
                // 重新加载
                case 265:
                    ((AppTabActivity) activityRef.get()).appManager.loadNotificationStates();
                    ((AppTabActivity) activityRef.get()).appManager.stopListeners();
                    break;
                // Backup toasts: arg1 is formatted into backup_tip here and into
                // app_backup_completed_msg in 274.
                case 272:
                    Toast.makeText(((Context) activityRef.get()), ((AppTabActivity) activityRef.get()).getString(R.string.backup_tip, msg.arg1), Toast.LENGTH_LONG).show();
                    break;
                case 274:
                    Toast.makeText(((Context) activityRef.get()), ((AppTabActivity) activityRef.get()).getString(R.string.app_backup_completed_msg, msg.arg1), Toast.LENGTH_LONG).show();
                    break;
                // Cases 273, 276, 279 and 288 only dismiss the wait dialog. Cases 275, 278 and 281
                // open one, and 277, 280 and 289 toast the count in arg1.
                case 273:
                    if (((AppTabActivity) activityRef.get()).loadingDialog != null
                            && ((AppTabActivity) activityRef.get()).loadingDialog.isShowing()
                            && !((AppTabActivity) activityRef.get()).isFinishing()) {
                        ((AppTabActivity) activityRef.get()).loadingDialog.dismiss();
                    }
                    break;
                // Opens the disabling dialog only when none is showing, so repeated 275 messages
                // don't stack dialogs.
                case 275:
                    if (((AppTabActivity) activityRef.get()).loadingDialog == null
                            || !((AppTabActivity) activityRef.get()).loadingDialog.isShowing()) {
                        ((AppTabActivity) activityRef.get()).loadingDialog = UiUtils.showWaitDialog(((Activity) activityRef.get()), R.string.root_dialog_title, R.string.app_disabling_msg);
                    }
                    break;
                case 276:
                    if (((AppTabActivity) activityRef.get()).loadingDialog != null
                            && ((AppTabActivity) activityRef.get()).loadingDialog.isShowing()
                            && !((AppTabActivity) activityRef.get()).isFinishing()) {
                        ((AppTabActivity) activityRef.get()).loadingDialog.dismiss();
                    }
                    break;
                case 277:
                    Toast.makeText(((Context) activityRef.get()), ((AppTabActivity) activityRef.get()).getString(R.string.app_disable_completed_msg, msg.arg1), Toast.LENGTH_LONG).show();
                    break;

                case 278:
                    if (((AppTabActivity) activityRef.get()).loadingDialog == null
                            || !((AppTabActivity) activityRef.get()).loadingDialog.isShowing()) {
                        // The dialog is labelled with the first pending kill; for example, a queue
                        // whose head has label X gives app_uninstalling_name formatted with X.
                        List<AppInfo> apps = KillQueueManager.getInstance().getPendingKills();
                        String appName = null;
                        // A null or empty queue leaves appName null, which selects the generic
                        // app_uninstalling_msg text below.
                        if (apps != null && apps.size() > 0) {
                            AppInfo app = apps.get(0);
                            appName = app.label;
                            appName = ((AppTabActivity) activityRef.get()).getString(R.string.app_uninstalling_name, appName);
                        }

                        ((AppTabActivity) activityRef.get()).loadingDialog = UiUtils.showWaitDialogWithText(((Activity) activityRef.get()),
                                ((AppTabActivity) activityRef.get()).getString(R.string.root_dialog_title),
                                appName == null ? ((AppTabActivity) activityRef.get()).getString(R.string.app_uninstalling_msg) : appName);
                    }
                    break;
                case 279:
                    if (((AppTabActivity) activityRef.get()).loadingDialog != null
                            && ((AppTabActivity) activityRef.get()).loadingDialog.isShowing()
                            && !((AppTabActivity) activityRef.get()).isFinishing()) {
                        ((AppTabActivity) activityRef.get()).loadingDialog.dismiss();
                    }
                    break;
                case 280:
                    Toast.makeText(((Context) activityRef.get()), ((AppTabActivity) activityRef.get()).getString(R.string.app_uninstall_completed_msg, msg.arg1), Toast.LENGTH_LONG).show();
                    break;

                case 281:
                    if (((AppTabActivity) activityRef.get()).loadingDialog == null || !((AppTabActivity) activityRef.get()).loadingDialog.isShowing()) {
                        ((AppTabActivity) activityRef.get()).loadingDialog = UiUtils.showWaitDialog(((Activity) activityRef.get()), R.string.root_dialog_title, R.string.app_greening_msg);
                    }
                    break;
                case 288:
                    if (((AppTabActivity) activityRef.get()).loadingDialog != null
                            && ((AppTabActivity) activityRef.get()).loadingDialog.isShowing()
                            && !((AppTabActivity) activityRef.get()).isFinishing()) {
                        ((AppTabActivity) activityRef.get()).loadingDialog.dismiss();
                    }
                    break;
                case 289:
                    Toast.makeText(((Context) activityRef.get()), ((AppTabActivity) activityRef.get()).getString(R.string.app_green_completed_msg, msg.arg1), Toast.LENGTH_LONG).show();
                    break;

                // msg.obj must be a package-name String, which is formatted into default_home_tip.
                case 290:
                    String packageName = (String) msg.obj;
                    Toast.makeText((Context) activityRef.get(), ((AppTabActivity) activityRef.get()).getString(R.string.default_home_tip, packageName), Toast.LENGTH_LONG).show();
                    break;

                case 291:
                    // packageName is the local declared in case 290. Switch cases share one scope,
                    // so it is only reassigned here.
                    packageName = (String) msg.obj;
                    Toast.makeText((Context) activityRef.get(), ((AppTabActivity) activityRef.get()).getString(R.string.default_input_tip, packageName), Toast.LENGTH_LONG).show();
                    break;
                // Relabels an uninstall dialog that is already open. If none is showing or the
                // activity is finishing, the label in msg.obj is dropped.
                case 292:
                    if (((AppTabActivity) activityRef.get()).loadingDialog != null && ((AppTabActivity) activityRef.get()).loadingDialog.isShowing() && !((AppTabActivity) activityRef.get()).isFinishing()) {
                        String label = (String) msg.obj;
                        ((AppTabActivity) activityRef.get()).loadingDialog.setContentText(((AppTabActivity) activityRef.get()).getString(R.string.app_uninstalling_name, label));
                    }
                    break;
                // Plays the history animation with no guard beyond the live reference.
                case 293:
                    ((AppTabActivity) activityRef.get()).historyAnimLayout.playAnimation();
                    break;
                default:
                    break;
            }
        }
    }
}
