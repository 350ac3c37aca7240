/*
 * Saves the switch as the autostart tip preference, then records tracking event eventCode140002
 * when the switch is turned on and eventCode140001 when it is turned off.
 */
package net.zensaro.appmanager;

import android.widget.CompoundButton;

import com.app.green.GreenPrefs;

import net.zensaro.appmanager.tracking.TrackingCodes;
import net.zensaro.appmanager.utils.EventRecorder;

class ToggleSwitchListener implements CompoundButton.OnCheckedChangeListener {
    
    final SettingsActivity activity;
    
    ToggleSwitchListener(SettingsActivity activity) {
        this.activity = activity;
    }
    
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The preference is written before the event is recorded, so the stored value follows the
        // switch on both paths.
        GreenPrefs.setAutoStartTip(activity, isChecked);
        if (isChecked) {
            EventRecorder.getInstance(activity).recordEventByName(
                    TrackingCodes.eventCode140002);
        } else {
        	EventRecorder.getInstance(activity).recordEventByName(
                    TrackingCodes.eventCode140001);
        }
    }
    
}
