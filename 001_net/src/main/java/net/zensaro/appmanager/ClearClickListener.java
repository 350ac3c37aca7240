/*
 * A click on this listener's view calls recoverSelected on the history child activity.
 */
package net.zensaro.appmanager;

import android.view.View;

class ClearClickListener implements View.OnClickListener {
    final HistoryChildActivity activity;

    ClearClickListener(HistoryChildActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.recoverSelected();
    }
}
