/*
 * Feeds the function box grid, where each item is a count string and the position alone picks the
 * icon and title: autostart, running and, when search is on, notification. The items list is held
 * by reference, so changes the caller makes to it show on the next bind. Cell views are cached in
 * a SearchResultViewHolder stored as the view's tag.
 */
package net.zensaro.appmanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter for the function box grid. Each item is a count string.
 */
public class SearchResultAdapter extends BaseAdapter {
    
    final SearchAppsActivity activity;
    
    private final Context context;
    private final LayoutInflater inflater;
    private final ArrayList items;
    
    /**
     * Constructor.
     * 
     * @param context The Context.
     * @param items The items for this adapter.
     */
    @SuppressWarnings("unchecked")
    public SearchResultAdapter(SearchAppsActivity activity, Context context, ArrayList items) {
        this.activity = activity;
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }
    
    public int getCount() {
        return items.size();
    }
    
    public Object getItem(int position) {
        return items.get(position);
    }
    
    public long getItemId(int position) {
        return position;
    }
    
    public View getView(final int position, View convertView, ViewGroup parent) {
        SearchResultViewHolder holder;
        if (convertView == null) {
            holder = new SearchResultViewHolder(this);
            // Inflated with a null parent, so the layout root's own layout params are ignored.
            convertView = inflater.inflate(R.layout.search_box_item, null);
            holder.titleView = (TextView) convertView
                    .findViewById(R.id.tv_name);
            holder.countView = (TextView) convertView
                    .findViewById(R.id.tv_conut);
            holder.iconView = (ImageView) convertView
                    .findViewById(R.id.iv_icon);
            holder.lineView = (ImageView) convertView
                    .findViewById(R.id.iv_verticalLine);
            convertView.setTag(holder);
        } else {
            holder = (SearchResultViewHolder) convertView.getTag();
        }
        
        // searchEnabled decides only whether position 2 gets the notification icon and title; both
        // branches set positions 0 and 1 the same way.
        if (activity.searchEnabled) {
            
            switch (position) {
            case 0:
                holder.iconView
                        .setBackgroundResource(R.drawable.ic_function_autostart);
                holder.titleView
                        .setText(R.string.app_detail_lable_function_box_start);
                break;
            case 1:
                holder.iconView
                        .setBackgroundResource(R.drawable.ic_function_sleep);
                holder.titleView
                        .setText(R.string.app_detail_lable_function_box_running);
                break;
            case 2:
                holder.iconView
                        .setBackgroundResource(R.drawable.ic_function_notification);
                holder.titleView
                        .setText(R.string.app_detail_lable_function_box_notification);
                break;
            default:
                break;
            }
        } else {
            
            switch (position) {
            case 0:
                holder.iconView
                        .setBackgroundResource(R.drawable.ic_function_autostart);
                holder.titleView
                        .setText(R.string.app_detail_lable_function_box_start);
                break;
            case 1:
                holder.iconView
                        .setBackgroundResource(R.drawable.ic_function_sleep);
                holder.titleView
                        .setText(R.string.app_detail_lable_function_box_running);
                break;
            // With search off only positions 0 and 1 are set, so any other position keeps the
            // recycled view's icon and title.
            default:
                break;
            }
        }
        // The cast needs every item to be a String such as "12", the form CountLoadThread
        // supplies.
        holder.countView.setText((CharSequence) items.get(position));
        // Any non-empty string gets the blue background, even "0" because its length is 1; only an
        // empty string gets the plain one.
        if(((String) items.get(position)).length() > 0) {
            holder.countView.setBackgroundColor(context.getResources().getColor(R.color.item_count_bg_blue));
        } else {
            holder.countView.setBackgroundResource(R.color.count_bg);
        }
        
        // The vertical divider shows on even positions and hides on odd ones: position 0 shows it,
        // 1 hides it, 2 shows it again.
        if (position % 2 != 0) {
            holder.lineView.setVisibility(View.INVISIBLE);
        } else {
            holder.lineView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
}
