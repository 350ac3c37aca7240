/*
 * Background thread that computes the counts for the function box grid, replaces the activity's
 * gridItems with them as strings, then posts message 1 to the activity's uiHandler.
 */
package net.zensaro.appmanager;

import java.util.ArrayList;

import com.ixvitro.sysinfo.AppFilters;

class CountLoadThread extends Thread {
    
    final SearchAppsActivity activity;
    
    @Override
    public void run() {
        
        ArrayList list = new ArrayList();
        list.add(AppFilters.splitByCategoryR(this.activity, null, null) + "");
        list.add(AppFilters.collectNoLauncherApps(this.activity, null, null) + "");
        // The third count is added only when search is on, matching the adapter's third grid item.
        if (activity.searchEnabled) {
            list.add(AppFilters.splitByCategoryS(this.activity, null, null) + "");
        }
        
        this.activity.gridItems.clear();
        this.activity.gridItems.addAll(list);
        this.activity.uiHandler.sendEmptyMessage(1);
        
    }
    
    CountLoadThread(SearchAppsActivity activity) {
        this.activity = activity;
    }
    
}
