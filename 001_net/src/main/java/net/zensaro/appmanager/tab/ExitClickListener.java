/*
 * Exits on click: it finishes the activity, then System.exit(0) ends the whole process.
 */
package net.zensaro.appmanager.tab;

import android.view.View;

class ExitClickListener implements View.OnClickListener {

    final AppTabActivity activity;

    ExitClickListener(AppTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.finish();
        System.exit(0);
    }
}
