/*
 * Change listener that ignores every change; PrefsManager registers it on the default preferences.
 */
package net.zensaro.appmanager.utils;

import android.content.SharedPreferences;

class PrefsListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
    }
}
