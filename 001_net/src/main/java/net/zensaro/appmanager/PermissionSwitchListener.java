/*
 * Reacts to the notification permission switch. Turning it on opens the notification listener
 * settings when that access is off, and saves the preference only when access is already granted.
 * Turning it off always saves false, and each path records its own event.
 */
package net.zensaro.appmanager;

import android.widget.CompoundButton;

import com.app.green.GreenPrefs;

import net.zensaro.appmanager.tracking.TrackingCodes;
import net.zensaro.appmanager.utils.EventRecorder;
import net.zensaro.appmanager.utils.NotificationUtils;

class PermissionSwitchListener implements CompoundButton.OnCheckedChangeListener {
    
    final SettingsActivity activity;
    
    PermissionSwitchListener(SettingsActivity activity) {
        this.activity = activity;
    }
    
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // When access is missing the preference is not saved here, so the switch can show on
            // while the stored value stays unchanged.
            if (!NotificationUtils.isNotificationListenerEnabled(activity)) {
                NotificationUtils.openNotificationListenerSettings(activity);
            } else {
                GreenPrefs.setNotifyTip(activity, isChecked);
            }

            EventRecorder.getInstance(activity).recordEventByName(
                    TrackingCodes.eventCode140009);
        } else {
            GreenPrefs.setNotifyTip(activity, isChecked);
            EventRecorder.getInstance(activity).recordEventByName(
                    TrackingCodes.eventCode140011);
        }
    }
    
}
