/*
 * Lazily created singleton over BatteryPrefs and CommonPrefs, both built on the application
 * context. Each accessor passes straight through to one of them, so callers never touch the two
 * preference classes themselves.
 */
package net.zensaro.appmanager.prefs;

import android.content.Context;

/**
 * The one entry point to the battery and common preferences.
 */
public class ConfigStore {

    private static ConfigStore instance;

    private final BatteryPrefs batteryPrefs;
    private final CommonPrefs commonPrefs;

    private ConfigStore(Context context) {
        batteryPrefs = new BatteryPrefs(context);
        commonPrefs = new CommonPrefs(context);
    }

    public static synchronized ConfigStore getInstance(Context context) {
        if (instance == null) {
            // The application context is used because the instance lives as long as the process,
            // which must not keep an activity alive.
            instance = new ConfigStore(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Stores the plug type of the last battery broadcast; 0 means on battery.
     */
    public void setPluggedState(int plugged) {
        batteryPrefs.setBatteryStatus(plugged);
    }

    /**
     * getChargeStatus and getPluggedState both read the one stored value that setPluggedState
     * writes.
     */
    public int getChargeStatus() {
        return batteryPrefs.getBatteryStatus();
    }

    public int getPluggedState() {
        return batteryPrefs.getBatteryStatus();
    }

    /**
     * Whether the green protection intro was shown.
     */
    public boolean isGreenTipShown() {
        return commonPrefs.isTipedGreen();
    }

    public void setGreenTipShown(boolean shown) {
        commonPrefs.setTipedGreen(shown);
    }

    /**
     * Whether the notification tip was shown.
     */
    public boolean isTipShown() {
        return commonPrefs.isTipedNotification();
    }

    public void setTipShown(boolean shown) {
        commonPrefs.setTipedNotification(shown);
    }

    /**
     * Set by UploadService after a successful upload.
     */
    public long getLastUploadTime() {
        return commonPrefs.getLastUploadTime();
    }

    public void setLastUploadTime(long time) {
        commonPrefs.setLastUploadTime(time);
    }
}
