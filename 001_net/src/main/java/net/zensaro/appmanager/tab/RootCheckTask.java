/*
 * Installs the helper jar off the UI thread and reports the outcome to AppTabActivity.handler.
 */
package net.zensaro.appmanager.tab;

import com.ixvitro.appkiller.HdJarInstaller;

class RootCheckTask implements Runnable {

    private final HelpDialogClickListener parent;

    RootCheckTask(HelpDialogClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        // On failure, 259 makes the handler toast and finish. On success, BROADCAST_ROOT_TIPS is
        // cleared and 265 reloads after 1000 ms.
        if (!HdJarInstaller.installHelperJar(this.parent.activity.getApplicationContext())) {
            // 没有root权限
            AppTabActivity.handler.sendEmptyMessage(259);
        } else {
            this.parent.activity.preferences.putBoolean("BROADCAST_ROOT_TIPS", false);
            // 延迟一秒后重新加载
            AppTabActivity.handler.sendEmptyMessageDelayed(265, 1000);
        }
    }
}
