/*
 * Binds the search result list, where each entry is a HashMap whose "appentry" key holds an
 * AppInfo shown as an icon, label, size text and type label. Row views are cached in a
 * SearchAppViewHolder stored as the view's tag. The list passed in is held by reference, so the
 * adapter shows whatever the caller puts in it.
 */
package net.zensaro.appmanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import net.zensaro.appmanager.usage.AppInfo;

/**
 * The entry adapter.
 */
public class SearchAppAdapter extends BaseAdapter {
    private final List entries;
    
    private final LayoutInflater inflater;
    
    /**
     * Constructor.
     * 
     * @param context The Context.
     * @param entries The entries.
     */
    @SuppressWarnings("unchecked")
    public SearchAppAdapter(Context context, List entries) {
        this.entries = entries;
        this.inflater = LayoutInflater.from(context);
    }
    
    public int getCount() {
        return this.entries.size();
    }
    
    public Object getItem(int position) {
        return this.entries.get(position);
    }
    
    public long getItemId(int position) {
        return position;
    }
    
    public View getView(final int position, View convertView, ViewGroup parent) {
        
        // Read before any view is made; if a row has no "appentry" value, entry is null and the
        // first setter below throws NullPointerException.
        AppInfo entry = (AppInfo) ((HashMap) this.entries.get(position)).get("appentry");
        SearchAppViewHolder holder;
        
        if (convertView == null) {
            holder = new SearchAppViewHolder(this);
            // Inflated with a null parent, so the layout root's own layout params are dropped.
            convertView = this.inflater.inflate(R.layout.search_app_info, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.app_name);
            holder.summaryView = (TextView) convertView.findViewById(R.id.summary);
            holder.typeView = (TextView) convertView.findViewById(R.id.gptype);
            convertView.setTag(holder);
        } else {
            holder = (SearchAppViewHolder) convertView.getTag();
        }
        
        holder.icon.setImageDrawable(entry.icon);
        holder.nameView.setText(entry.label);
        holder.summaryView.setText(entry.sizeText);
        // Type label by priority: 0 user, 1 vendor, 2 system. Any other priority falls back to the
        // user label set here, so priority 5 shows userAppLabel.
        String typetext = SearchAppsActivity.userAppLabel;
        switch (entry.priority) {
            case 0:
                typetext = SearchAppsActivity.userAppLabel;
                break;
            case 1:
                typetext = SearchAppsActivity.vendorAppLabel;
                break;
            case 2:
                typetext = SearchAppsActivity.systemAppLabel;
                break;
            default:
                break;
            }
        holder.typeView.setText(typetext);
        
        return convertView;
    }
}
