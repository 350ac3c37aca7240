/*
 * Caches a function box cell's title, count, icon and divider views so SearchResultAdapter can
 * rebind them on recycle.
 */
package net.zensaro.appmanager;

import android.widget.ImageView;
import android.widget.TextView;

public class SearchResultViewHolder {
    
    final SearchResultAdapter adapter;
    
    public SearchResultViewHolder(SearchResultAdapter adapter) {
        this.adapter = adapter;
    }
    
    TextView titleView;
    TextView countView;
    ImageView iconView;
    ImageView lineView;
    
}
