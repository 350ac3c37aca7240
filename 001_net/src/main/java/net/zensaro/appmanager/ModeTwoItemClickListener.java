/*
 * Toggles one item's selection when its mode 2 row is tapped. It flips pinned, adds or removes the
 * item in selectedItems and redraws. Message 7 refreshes the choice count.
 */
package net.zensaro.appmanager;

import android.view.View;

import net.zensaro.appmanager.usage.AppInfo;

class ModeTwoItemClickListener implements View.OnClickListener {
    final HistoryAppAdapter adapter;
    private final int position;

    ModeTwoItemClickListener(HistoryAppAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        ((AppInfo) this.adapter.items.get(this.position)).pinned = !((AppInfo) this.adapter.items.get(this.position)).pinned;
        if (((AppInfo) this.adapter.items.get(this.position)).pinned) {
            this.adapter.getSelectedItems().add(this.adapter.items.get(this.position));
        } else {
            this.adapter.getSelectedItems().remove(this.adapter.items.get(this.position));
        }
        this.adapter.notifyDataSetChanged();
        // Sending through the handler means the count update runs as a message on the handler's
        // thread, after this click returns.
        this.adapter.activity.handler.sendEmptyMessage(7);
    }
}
