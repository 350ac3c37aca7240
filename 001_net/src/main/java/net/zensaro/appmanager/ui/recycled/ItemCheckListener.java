/*
 * Checkbox click handler for one row. It flips the record's selected flag, keeps the adapter's
 * selection list in step and updates the selected-count label.
 */
package net.zensaro.appmanager.ui.recycled;

import android.view.View;

import com.ixvitro.appkiller.AppRecord;

class ItemCheckListener implements View.OnClickListener {

    private final AppRecord record;
    final AppListAdapter adapter;

    ItemCheckListener(AppListAdapter adapter, AppRecord record) {
        this.adapter = adapter;
        this.record = record;
    }

    @Override
    public void onClick(View view) {
        record.selected = !record.selected;
        adapter.activity.uiHandler.sendEmptyMessage(3);
        // The flag has already been flipped, so true means the box was just checked and the record
        // is added; otherwise one occurrence is removed.
        if (record.selected) {
            adapter.selectedApps.add(record);
        } else {
            adapter.selectedApps.remove(record);
        }
        // The count is read after the list changes, so it matches the boxes now checked.
        adapter.activity.selectedCountView.setText("" + adapter.activity.adapter.getSelectedApps().size());
    }
}
