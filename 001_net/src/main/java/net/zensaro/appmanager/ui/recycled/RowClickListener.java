/*
 * Click handler for a whole row, with the same effect as ticking its checkbox. It toggles the
 * record's flag, sends message 3, keeps the adapter's selection list in step and updates the count
 * label.
 */
package net.zensaro.appmanager.ui.recycled;

import android.view.View;

import com.ixvitro.appkiller.AppRecord;

class RowClickListener implements View.OnClickListener {

    private final AppRecord record;

    final AppListAdapter adapter;
    RowClickListener(AppListAdapter adapter, AppRecord record) {
        this.adapter = adapter;
        this.record = record;
    }

    @Override
    public void onClick(View view) {
        record.selected = !record.selected;
        adapter.activity.uiHandler.sendEmptyMessage(3);
        if (record.selected) {
            adapter.selectedApps.add(record);
        } else {
            adapter.selectedApps.remove(record);
        }
        adapter.activity.selectedCountView.setText("" + adapter.activity.adapter.getSelectedApps().size());
    }
}
