/*
 * Saves the switch state as the green tip preference, then records tracking event eventCode140004
 * when the switch is turned on or eventCode140005 when it is turned off.
 */
package net.zensaro.appmanager;

import android.widget.CompoundButton;

import com.app.green.GreenPrefs;

import net.zensaro.appmanager.tracking.TrackingCodes;
import net.zensaro.appmanager.utils.EventRecorder;

class NotifySwitchListener implements CompoundButton.OnCheckedChangeListener {
    
    final SettingsActivity activity;
    
    NotifySwitchListener(SettingsActivity activity) {
        this.activity = activity;
    }
    
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The preference is written before the event is recorded, so it is already set even if
        // recording throws.
        GreenPrefs.setGreenTip(activity, isChecked);
        if (isChecked) {
            EventRecorder.getInstance(activity).recordEventByName(
                    TrackingCodes.eventCode140004);
        } else {
        	EventRecorder.getInstance(activity).recordEventByName(
                    TrackingCodes.eventCode140005);
        }
    }
    
}
