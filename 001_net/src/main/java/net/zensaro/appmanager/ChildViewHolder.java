/*
 * Holds the views of one child row, filled once by getChildView and kept as the row view's tag for
 * reuse.
 */
package net.zensaro.appmanager;

import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

class ChildViewHolder {
    CheckBox checkBox;
    FrameLayout container;
    ImageView iconView;
    TextView leftView;
    TextView nameView;
    TextView rightView;
    final BatchAppListAdapter adapter;

    ChildViewHolder(BatchAppListAdapter adapter) {
        this.adapter = adapter;
    }
}
