/*
 * Saves the switch as the green work preference and makes the app sleep checkbox follow it. On
 * enables the checkbox with the normal selector; off disables it with the disabled selector and
 * shows a tip toast. Each path records its own tracking event.
 */
package net.zensaro.appmanager;

import android.widget.CompoundButton;
import android.widget.Toast;

import com.app.green.GreenPrefs;

import net.zensaro.appmanager.tracking.TrackingCodes;
import net.zensaro.appmanager.utils.EventRecorder;

class SleepSwitchListener implements CompoundButton.OnCheckedChangeListener {
    
    final SettingsActivity activity;
    
    SleepSwitchListener(SettingsActivity activity) {
        this.activity = activity;
    }
    
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        GreenPrefs.setGreenWork(activity, isChecked);
        if (isChecked) {
            activity.appSleepCheckBox.setEnabled(true);
            activity.appSleepCheckBox
                    .setButtonDrawable(R.drawable.ic_setting_checkbox_selector);
            EventRecorder.getInstance(activity).recordEventByName(
                    TrackingCodes.eventCode180000);
        } else {
            // The checkbox is only disabled, not unchecked, so its checked state is kept for when
            // the switch is turned back on.
            activity.appSleepCheckBox.setEnabled(false);
            activity.appSleepCheckBox
                    .setButtonDrawable(R.drawable.ic_setting_disable_checkbox_selector);
            EventRecorder.getInstance(activity).recordEventByName(
                    TrackingCodes.eventCode180001);
            Toast.makeText(activity, R.string.settings_app_sleep_close_tips,
                    Toast.LENGTH_SHORT).show();
        }
    }
    
}
