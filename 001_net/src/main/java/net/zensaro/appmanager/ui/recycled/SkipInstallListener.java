/*
 * Skip button of the reinstall dialog. It removes records whose package is already installed from
 * both the restore list and the adapter's selection, and unchecks them. It then restores whatever
 * remains and refreshes the list and the count.
 */
package net.zensaro.appmanager.ui.recycled;

import android.view.View;

import com.ixvitro.appkiller.AppRecord;

import java.util.List;

import net.zensaro.appmanager.view.CustomDialog;

class SkipInstallListener implements View.OnClickListener {

    private final List existList;
    private final List allList;
    private final CustomDialog dialog;
    final UninstalledActivity activity;

    SkipInstallListener(UninstalledActivity activity, List existList, List allList, CustomDialog dialog) {
        this.activity = activity;
        this.existList = existList;
        this.allList = allList;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        for (int i = 0; i < existList.size(); i++) {
            AppRecord appRecord = (AppRecord) existList.get(i);
            allList.remove(appRecord);
            activity.adapter.getSelectedApps().remove(appRecord);
            appRecord.selected = false;
        }
        // If every selected record conflicted, nothing is restored and no empty-selection toast is
        // shown.
        if (allList.size() > 0) {
            activity.restoreApps(allList);
        }
        activity.adapter.notifyDataSetChanged();
        activity.selectedCountView.setText("" + activity.adapter.getSelectedApps().size());
        dialog.dismiss();
    }
}
