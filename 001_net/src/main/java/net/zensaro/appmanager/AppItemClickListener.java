/*
 * Opens the detail screen for the app behind a tapped row, reading the AppInfo stored under the
 * "appentry" key of the row's map.
 */
package net.zensaro.appmanager;

import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

import net.zensaro.appmanager.usage.AppInfo;
import net.zensaro.appmanager.utils.UiUtils;

class AppItemClickListener implements AdapterView.OnItemClickListener {
    
    final SearchAppsActivity activity;
    
    AppItemClickListener(SearchAppsActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onItemClick(final AdapterView parent, final View v, final int position, final long id) {
        
        // The position indexes filteredItems directly, so that list must match the rows the
        // adapter shows.
        UiUtils.openAppDetail(activity, (AppInfo) ((HashMap) activity.filteredItems
                .get(position)).get("appentry"));
    }
}
