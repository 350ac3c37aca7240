/*
 * Shows the outcome of one restore on the activity: a success toast, or an error toast chosen by
 * the result code. postResult runs it on the UI thread.
 */
package net.zensaro.appmanager.ui.recycled;

class ResultNotifier implements Runnable {


    private final boolean success;
    private final String packageName;
    private final int code;
    final UninstalledActivity activity;

    ResultNotifier(UninstalledActivity activity, boolean success, String packageName, int code) {
        this.activity = activity;
        this.success = success;
        this.packageName = packageName;
        this.code = code;
    }

    @Override
    public void run() {
        if (success) {
            activity.showInstallSuccess(packageName);
        }else{
            activity.showErrorResult(code, packageName);
        }
    }
}
