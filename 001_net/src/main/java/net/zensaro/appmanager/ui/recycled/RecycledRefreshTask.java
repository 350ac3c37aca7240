/*
 * Runs on the UI thread through refreshUi. It shows the in-progress batch count and up to four of
 * its icons, or hides that bar when BatchFacade reports no items.
 */
package net.zensaro.appmanager.ui.recycled;

import android.view.View;

import com.ixvitro.batchuninstall.BatchFacade;

import java.util.ArrayList;

class RecycledRefreshTask implements Runnable {

    final UninstalledActivity activity;

    RecycledRefreshTask(UninstalledActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ArrayList arraylist = BatchFacade.getBakList();
        // A null list and an empty list are both treated as nothing in progress.
        if (arraylist != null && arraylist.size() > 0) {
            activity.uninstallingLayout.setVisibility(View.VISIBLE);
            activity.uninstallingCountView.setText(String.valueOf(arraylist.size()));
            activity.showIcons(arraylist);
        } else {
            activity.uninstallingLayout.setVisibility(View.GONE);
        }
    }
}
