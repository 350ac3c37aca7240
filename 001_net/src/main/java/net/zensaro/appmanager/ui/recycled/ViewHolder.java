/*
 * Holds one row's child views. AppListAdapter stores it as the row's tag, so a recycled row is
 * rebound without looking its views up again.
 */
package net.zensaro.appmanager.ui.recycled;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
    TextView rightView;
    TextView leftView;
    TextView nameView;
    CheckBox checkBox;
    ImageView icon;
    final AppListAdapter adapter;

    ViewHolder(AppListAdapter adapter) {
        this.adapter = adapter;
    }
}
