package net.zensaro.appmanager;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds one search row's icon, name, size summary and type views so SearchAppAdapter can bind
 * recycled rows without lookups.
 */
public final class SearchAppViewHolder {
    
    final SearchAppAdapter adapter;
    
    public SearchAppViewHolder(SearchAppAdapter adapter) {
        this.adapter = adapter;
    }
    
    public ImageView icon;
    public TextView nameView;
    public TextView summaryView;
    public TextView typeView;
}
