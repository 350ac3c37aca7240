/*
 * Reads and writes long and string values in one named preferences file, opened on each call with
 * the mode from SystemInfo.getStorageFlag. Every exception is swallowed: getters then return the
 * given default, and setters return false.
 */
package com.ixvitro.prefs;

import android.content.Context;

import com.ixvitro.sysinfo.SystemInfo;

public class SharedPrefs {
    
    public static long getLong(Context ctx, String key, long defaultVal) {
        long val = defaultVal;
        try {
            val = ctx.getSharedPreferences("uusafe_sys_info", SystemInfo.getStorageFlag()).getLong(key, defaultVal);
        } catch (Exception e) {
        }
        return val;
    }
    
    public static boolean putLong(Context ctx, String key, long value) {
        boolean ret = false;
        try {
            // commit writes synchronously and reports whether the write reached storage, so true
            // means the value was persisted, not just edited in memory.
            ret = ctx.getSharedPreferences("uusafe_sys_info", SystemInfo.getStorageFlag()).edit().
                    putLong(key, value).commit();
        } catch (Exception e) {
        }
        return ret;
    }
    
    public static String getString(Context ctx, String key, String defaultVal) {
        String val = defaultVal;
        try {
            val = ctx.getSharedPreferences("uusafe_sys_info", SystemInfo.getStorageFlag()).getString(key, defaultVal);
        } catch (Exception e) {
        }
        return val;
    }
    
    public static boolean putString(Context ctx, String key, String value) {
        boolean ret = false;
        try {
            ret = ctx.getSharedPreferences("uusafe_sys_info", SystemInfo.getStorageFlag()).edit().
                    putString(key, value).commit();
        } catch (Exception e) {
        }
        return ret;
    }
}
