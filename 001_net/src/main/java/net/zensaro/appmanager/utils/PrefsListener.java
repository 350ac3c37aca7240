package net.zensaro.appmanager.utils;

import android.content.SharedPreferences;

class PrefsListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    final PrefsManager owner;

    PrefsListener(PrefsManager prefsManager) {
        this.owner = prefsManager;
    }

    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
    }
}
