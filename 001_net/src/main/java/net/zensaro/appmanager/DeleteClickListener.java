/*
 * A click on this listener's view calls recoverApps on the history child activity.
 */
package net.zensaro.appmanager;

import android.view.View;

class DeleteClickListener implements View.OnClickListener {
    final HistoryChildActivity activity;

    DeleteClickListener(HistoryChildActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.recoverApps();
    }
}
