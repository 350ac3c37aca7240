/*
 * Caches the views of one HistoryAppAdapter row so getView can get them back from the row's tag
 * when a view is recycled.
 */
package net.zensaro.appmanager;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class AppItemViewHolder {
    final HistoryAppAdapter adapter;
    public TextView appName;
    public CheckBox checkBox;
    public ImageView icon;
    public TextView rightText;
    public TextView leftText;

    AppItemViewHolder(HistoryAppAdapter adapter) {
        this.adapter = adapter;
    }
}
