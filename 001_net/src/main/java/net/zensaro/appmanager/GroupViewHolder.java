/*
 * Holds the title and arrow views of one group header, kept as the header view's tag so
 * getGroupView can reuse them.
 */
package net.zensaro.appmanager;

import android.widget.ImageView;
import android.widget.TextView;

class GroupViewHolder {
    public ImageView arrowView;
    final BatchAppListAdapter adapter;
    public TextView titleView;

    GroupViewHolder(BatchAppListAdapter adapter) {
        this.adapter = adapter;
    }
}
