/*
 * Dismisses the help dialog, starts a root check on a new thread and, only the first time, opens
 * Help4MainActivity.
 */
package net.zensaro.appmanager.tab;

import android.content.Intent;
import android.view.View;

import net.zensaro.appmanager.Help4MainActivity;
import net.zensaro.appmanager.view.CustomDialog;

class HelpDialogClickListener implements View.OnClickListener {

    final AppTabActivity activity;

    private final CustomDialog dialog;

    HelpDialogClickListener(AppTabActivity activity, CustomDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();

        // RootCheckTask reaches the activity through this listener and reports back via
        // AppTabActivity.handler.
        new Thread(new RootCheckTask(this)).start();

        // A missing key defaults to true, so a fresh install shows the help screen.
        if (this.activity.preferences.getBoolean("SHOW_HELP_MAIN", true)) {
            // Show the help screen and wipe this so it doesn't reshow.
            Intent intent = new Intent(this.activity, Help4MainActivity.class);
            this.activity.startActivity(intent);

            this.activity.preferences.putBoolean("SHOW_HELP_MAIN", false);
        }
    }
}
