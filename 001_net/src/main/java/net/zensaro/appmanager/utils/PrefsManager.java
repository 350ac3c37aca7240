/*
 * Process-wide wrapper around the app's default SharedPreferences that writes each value
 * synchronously. getInstance creates the single instance under a lock on first use; every later
 * call returns it and ignores the context passed.
 */
package net.zensaro.appmanager.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefsManager {
    private final SharedPreferences prefs;
    private static PrefsManager instance;
    private static final Object lock = new Object();

    public static PrefsManager getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new PrefsManager(context);
            }

            return instance;
        }
    }

    private PrefsManager(Context context) {
        //noinspection deprecation
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.prefs.registerOnSharedPreferenceChangeListener(new PrefsListener());
    }

    /**
     * Each put opens its own editor and commits before returning, blocking the caller on the disk
     * write. Storing several values this way costs several writes, not one.
     */
    public void putString(String key, String value) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void putLong(String key, long value) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * Getters return the default when the key is absent. If the key holds a value of another type,
     * they throw ClassCastException.
     */
    public String getString(String key, String defaultValue) {
        return this.prefs.getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return this.prefs.getBoolean(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return this.prefs.getLong(key, defaultValue);
    }
}
