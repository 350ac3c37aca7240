/*
 * Opens BatchManagerActivity from the function box grid, passing a "type" extra chosen by grid
 * position and recording a tracking event. Tapping position 1 while green work is off shows the
 * open-green dialog instead. Positions follow SearchResultAdapter: 0 autostart, 1 running, and 2
 * notification when search is on.
 */
package net.zensaro.appmanager;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.app.green.GreenPrefs;

import net.zensaro.appmanager.tracking.TrackingCodes;
import net.zensaro.appmanager.utils.EventRecorder;

class SearchItemClickListener implements AdapterView.OnItemClickListener {
    
    final SearchAppsActivity activity;
    
    SearchItemClickListener(SearchAppsActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onItemClick(AdapterView parent, View view, int pos, long id) {
        
        // True only for position 1 while green work is off; any other tap goes on to open the
        // batch screen.
        if (pos == 1 && !GreenPrefs.isGreenWork(activity) || (!activity.searchEnabled && pos == 1 && !GreenPrefs.isGreenWork(activity))) {

            activity.showOpenGreenDialog();
            
        } else {
            Intent intent = new Intent(activity, BatchManagerActivity.class);
            // Both branches map 0 to type 1 and 1 to type 3; only with search on does position 2
            // map to type 2.
            if (activity.searchEnabled) {
                switch (pos) {
                case 0:
                    intent.putExtra("type", 1);
                    EventRecorder.getInstance(activity).recordEventByName(
                            TrackingCodes.eventCode220000);
                    break;
                
                case 1:
                    intent.putExtra("type", 3);
                    EventRecorder.getInstance(activity).recordEventByName(
                            TrackingCodes.eventCode220001);
                    break;
                
                case 2:
                    intent.putExtra("type", 2);
                    EventRecorder.getInstance(activity).recordEventByName(
                            TrackingCodes.eventCode220002);
                    break;
                }
            } else {
                switch (pos) {
                case 0:
                    intent.putExtra("type", 1);
                    EventRecorder.getInstance(activity).recordEventByName(
                            TrackingCodes.eventCode220000);
                    break;
                
                case 1:
                    intent.putExtra("type", 3);
                    EventRecorder.getInstance(activity).recordEventByName(
                            TrackingCodes.eventCode220001);
                    break;
                
                default:
                     break;
                }
            }
            // The activity is started even when no case matched, for example position 2 with
            // search off, and the intent then has no type extra.
            activity.startActivity(intent);
        }
    }
}
