/*
 * Looks up the views of one slide row inside its ListPopup and sets them up for uninstalled
 * history. The row layout is history_child_item, the same one HistoryAppAdapter uses.
 */
package net.zensaro.appmanager;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class SlideItemViewHolder {
    public TextView appName;
    public CheckBox checkBox;
    public ViewGroup contentHolder;
    final HistorySlideAdapter adapter;
    public ImageView icon;
    public Button installButton;
    public TextView leftText;
    public TextView rightText;

    SlideItemViewHolder(HistorySlideAdapter adapter, View v) {
        this.adapter = adapter;
        this.icon = (ImageView) v.findViewById(R.id.iv_icon);
        this.appName = (TextView) v.findViewById(R.id.tv_appname);
        this.leftText = (TextView) v.findViewById(R.id.tv_left);
        this.rightText = (TextView) v.findViewById(R.id.tv_right);
        this.installButton = (Button) v.findViewById(R.id.btn_install);
        this.checkBox = (CheckBox) v.findViewById(R.id.cb_item_selected);
        // The shared layout has a checkbox that slide rows do not use, so it is hidden, and the
        // install button is shown instead.
        this.checkBox.setVisibility(View.GONE);
        this.installButton.setVisibility(View.VISIBLE);
        // contentHolder is the area that receives the remove-record click in HistorySlideAdapter.
        this.contentHolder = (ViewGroup) v.findViewById(R.id.holder);
    }
}
