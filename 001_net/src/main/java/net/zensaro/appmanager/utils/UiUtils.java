/*
 * Shared UI helpers: comparators and a filter held as static instances, builders that show
 * CustomDialog waits and alerts, a toast for an uninstall result code, and launchers for the app
 * detail screen. The dialog builders show the dialog before returning it, and the caller owns
 * dismissing a wait dialog. The device-admin helpers post their work to the UI thread, so they can
 * be called from other threads.
 */
package net.zensaro.appmanager.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.widget.Toast;

import java.util.Comparator;

import net.zensaro.appmanager.AppDetailActivity;
import net.zensaro.appmanager.R;
import net.zensaro.appmanager.usage.AppInfo;
import net.zensaro.appmanager.usage.AppListItem;
import net.zensaro.appmanager.tab.AppsState;
import net.zensaro.appmanager.view.CustomDialog;

/**
 * UI工具类
 */
public class UiUtils {
    /**
     * Created once and shared by every caller.
     */
    public static final Comparator STATUS_COMPARATOR = new AppStatusComparator();
    public static final Comparator NAME_COMPARATOR = new AppNameComparator();
    public static final AppInfoFilter SYSTEM_APP_FILTER = new SystemAppFilter();

    /**
     * 创建等待对话框，标题和内容为字符串资源
     */
    public static CustomDialog showWaitDialog(Activity activity,
                                              int titleResource, int contentResource) {
        // State 3 with cancel turned off, so the dialog stays until the returned reference is
        // dismissed, as the handlers do through the activity's dialog field.
        final CustomDialog waitDialog = new CustomDialog(activity);
        waitDialog.setTitleText(activity.getResources().getString(titleResource));
        waitDialog.setContentText(activity.getResources().getString(contentResource));
        waitDialog.setState(3);
        waitDialog.setCancelable(false);
        waitDialog.show();
        return waitDialog;
    }

    /**
     * 创建等待对话框，标题和内容为字符串
     */
    public static CustomDialog showWaitDialogWithText(Activity activity,
                                                      String title, String text) {
        // Same steps as showWaitDialog, but takes ready strings instead of resource ids.
        final CustomDialog waitDialog = new CustomDialog(activity);
        waitDialog.setTitleText(title);
        waitDialog.setContentText(text);
        waitDialog.setState(3);
        waitDialog.setCancelable(false);
        waitDialog.show();
        return waitDialog;
    }

    public static CustomDialog showAlertDialog(Context context,
                                               String title, String content) {
        final CustomDialog alertDialog = new CustomDialog(context);
        alertDialog.setTitleText(title);
        alertDialog.setContentText(content);
        // State 1 with SafeDismissListener on submit, so the button closes the dialog, and no
        // other listener is set.
        alertDialog.setState(1);
        alertDialog.setCancelable(false);
        alertDialog.setSubmitListener(new SafeDismissListener(alertDialog));
        alertDialog.show();
        return alertDialog;
    }

    /**
     * item supplies the result code, plus the label used in the success text.
     */
    public static void showUninstallResult(AppsState state,
                                           Activity activity, final AppListItem item) {
        // Result code 0 is success. Every other value maps to an error text, and 3 and 9 share the
        // root-failure message.
        if (item.resultCode == 0) {
            Toast.makeText(activity,
                    activity.getString(R.string.delete_app_success, item.label),
                    Toast.LENGTH_SHORT).show();
        } else {
            String errText = null;
            // Example: result code 9 shows the root-failure text, while 5 or 10 fall through to
            // the unknown-error text.
            switch (item.resultCode) {
                case 3:
                    errText = activity.getString(R.string.result_error_root_fail);
                    break;
                case 9:
                    errText = activity.getString(R.string.result_error_root_fail);
                    break;
                case 11:
                    errText = activity.getString(R.string.result_native_error);
                    break;
                case 7:
                    errText = activity.getString(R.string.result_error_file_not_in_sdcard);
                    break;
                case 6:
                    errText = activity.getString(R.string.result_error_sdcard);
                    break;
                case 8:
                    errText = activity.getString(R.string.result_uninst_logo_error);
                    break;
                case 1:
                    errText = activity.getString(R.string.result_uninst_dbop_error);
                    break;
                case 2:
                    errText = activity.getString(R.string.result_uninst_java_cpy_error);
                    break;
                case 4:
                    errText = activity.getString(R.string.result_uninst_execute_error);
                    break;
                default:
                    errText = activity.getString(R.string.result_error_unkonow);
                    break;
            }
            Toast.makeText(activity, errText, Toast.LENGTH_SHORT).show();
        }
    }

    public static void openAppDetail(Activity activity, AppInfo appInfo) {
        try {
            // Looks the package up again. A missing package throws and a disabled one is refused,
            // and both end in the same not-found toast.
            ApplicationInfo info = activity.getPackageManager()
                    .getApplicationInfo(appInfo.appInfo.packageName, 0);
            if (!info.enabled) {
                Toast.makeText(activity, R.string.app_not_find, Toast.LENGTH_LONG).show();
            } else {
                Intent nIntent = new Intent(activity, AppDetailActivity.class);
                nIntent.putExtra("EXTRA_APPINFO_PACKAGE_NAME",
                        appInfo.appInfo.packageName);
                // Request code 2 is the value the calling activity receives in onActivityResult.
                activity.startActivityForResult(nIntent, 2);
            }
        } catch (Exception e) {
            Toast.makeText(activity, R.string.app_not_find, Toast.LENGTH_LONG).show();
        }
    }

    public static void openAppDetailForResult(Activity activity,
                                              AppInfo appInfo, int requestFor) {
        try {
            ApplicationInfo info = activity.getPackageManager()
                    .getApplicationInfo(appInfo.appInfo.packageName, 0);
            if (!info.enabled) {
                Toast.makeText(activity, R.string.app_not_find, Toast.LENGTH_LONG).show();
            } else {
                Intent nIntent = new Intent(activity, AppDetailActivity.class);
                nIntent.putExtra("EXTRA_APPINFO_PACKAGE_NAME",
                        appInfo.appInfo.packageName);
                // requestFor travels in this extra, while the request code stays 2 as in
                // openAppDetail.
                nIntent.putExtra("BatchManagerActivity", requestFor);
                activity.startActivityForResult(nIntent, 2);
            }
        } catch (Exception e) {
            Toast.makeText(activity, R.string.app_not_find, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows a one-button warning that is not cancelable, so only the submit button closes it.
     */
    public static void showLastLauncherWarning(Activity activity) {
        final CustomDialog dialog = new CustomDialog(activity);
        dialog.setTitleText(activity.getResources().getString(R.string.last_launcher_cannot_uninstall_title));
        dialog.setContentText(activity.getResources().getString(R.string.last_launcher_cannot_uninstall_message));
        dialog.setState(1);
        dialog.setCancelable(false);
        // DismissListener closes the dialog without checking whether it is still showing.
        dialog.setSubmitListener(new DismissListener(dialog));
        dialog.show();
    }

    public static void showDeviceAdminDialog(Activity activity) {
        // Posted to the UI thread, because the CustomDialog is built and shown inside the
        // runnable.
        activity.runOnUiThread(new DeviceAdminDialogRunnable(activity));
    }

    public static void showDeviceAdminDialogFor(Activity activity, final String packageName) {
        // packageName is passed on for the dialog text.
        activity.runOnUiThread(new DeviceAdminNamedDialogRunnable(activity, packageName));
    }
}
