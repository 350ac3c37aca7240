/*
 * Adapter for the history child list, drawing AppInfo rows in one of several modes fixed at
 * construction. Modes 1 and 2 show a checkbox bound to each item's pinned flag and attach
 * listeners that toggle it. Those listeners keep selectedItems in step with the flags and send
 * message 7 so the activity refreshes its choice count. Mode 1 shows a green-use count from the
 * activity's greenCounts. Mode 2 shows the app type by priority. In mode 3 getCount and getItem
 * read filteredItems instead of items.
 */
package net.zensaro.appmanager;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.zensaro.appmanager.usage.AppInfo;

class HistoryAppAdapter extends BaseAdapter {
    final HistoryChildActivity activity;
    private final Activity context;
    /**
     * This list is read in place of items only when viewMode is 3.
     */
    private final List filteredItems = new ArrayList();
    private final LayoutInflater inflater;
    /**
     * This is the caller's list, shared by reference, so changes made by the activity show up on
     * the next redraw.
     */
    List items = new ArrayList();
    /**
     * The four mode listeners add an item here when its pinned flag turns true and remove it when
     * the flag turns false.
     */
    private final List selectedItems = new ArrayList();
    private int viewMode = 0;

    public HistoryAppAdapter(HistoryChildActivity activity, Activity context, List items, int viewMode) {
        this.activity = activity;
        this.items = items;
        this.context = context;
        this.viewMode = viewMode;
        this.inflater = LayoutInflater.from(context);
    }

    public List getSelectedItems() {
        return this.selectedItems;
    }

    public void clearSelectedItems() {
        this.selectedItems.clear();
    }

    @Override
    public int getCount() {
        if (this.viewMode == 3) {
            return this.filteredItems.size();
        }
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        if (this.viewMode == 3) {
            return this.filteredItems.get(position);
        }
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the row position; items have no stable id of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        AppItemViewHolder holder;
        // A new row is inflated and its views are looked up only when there is no recycled view.
        // Otherwise the holder stored in the tag is reused.
        if (convertView == null) {
            view = this.inflater.inflate(R.layout.history_child_item, null);
            holder = new AppItemViewHolder(this);
            holder.icon = (ImageView) view.findViewById(R.id.iv_icon);
            holder.appName = (TextView) view.findViewById(R.id.tv_appname);
            holder.leftText = (TextView) view.findViewById(R.id.tv_left);
            holder.rightText = (TextView) view.findViewById(R.id.tv_right);
            holder.checkBox = (CheckBox) view.findViewById(R.id.cb_item_selected);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (AppItemViewHolder) view.getTag();
        }
        int greenCount;
        // Only modes 1 and 2 fill the row. In any other mode the view is returned as inflated or
        // as last filled when it was recycled.
        switch (this.viewMode) {
            case 1:
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(((AppInfo) this.items.get(position)).pinned);
                // New listeners are created on every bind so they capture the current position.
                holder.checkBox.setOnClickListener(new ModeOneCheckClickListener(this, position));
                view.setOnClickListener(new ModeOneItemClickListener(this, position));
                // greenCounts is matched to rows by position. A null or shorter list shows a count
                // of 0.
                if (this.activity.greenCounts == null || position >= this.activity.greenCounts.size()) {
                    greenCount = 0;
                } else {
                    greenCount = ((Integer) this.activity.greenCounts.get(position)).intValue();
                }
                holder.appName.setText(((AppInfo) this.items.get(position)).label);
                holder.leftText.setText(((AppInfo) this.items.get(position)).sizeText);
                // The count is put into a format string resource, so 0 still produces a full
                // label.
                holder.rightText.setText(this.activity.getString(R.string.app_detail_lable_history_green_count, greenCount));
                holder.icon.setImageDrawable(((AppInfo) this.items.get(position)).icon);
                break;
            case 2:
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(((AppInfo) this.items.get(position)).pinned);
                holder.checkBox.setOnClickListener(new ModeTwoCheckClickListener(this, position));
                view.setOnClickListener(new ModeTwoItemClickListener(this, position));
                holder.appName.setText(((AppInfo) this.items.get(position)).label);
                holder.leftText.setText(((AppInfo) this.items.get(position)).sizeText);
                // Mode 2 loads the icon from PackageManager on each bind, whereas mode 1 uses the
                // icon already stored on the AppInfo.
                holder.icon.setImageDrawable(((AppInfo) this.items.get(position)).appInfo.loadIcon(this.activity.getPackageManager()));
                // Priority 0, 1 and 2 map to the user, vendor and system labels. Any other value
                // leaves the text a recycled row already held.
                if (((AppInfo) this.items.get(position)).priority == 0) {
                    holder.rightText.setText(R.string.tab_user_app);
                    break;
                } else if (((AppInfo) this.items.get(position)).priority == 1) {
                    holder.rightText.setText(R.string.tab_vendor_app);
                    break;
                } else if (((AppInfo) this.items.get(position)).priority == 2) {
                    holder.rightText.setText(R.string.tab_system_app);
                    break;
                }
                break;
        }
        return view;
    }
}
