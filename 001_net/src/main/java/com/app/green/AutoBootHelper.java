/*
 * Turns an app's auto boot and notification settings on or off and records the outcome in its
 * GreenApp record. Each public method opens a GreenManager store and reads the package's record.
 * Where needed it changes state through RootServiceClient and AppComponentUtils.switchApp, then
 * saves the record and closes the store in a finally block. A true stoped, or a false enabled,
 * means turning off. When such a change is saved, GreenPrefs gets its tried flag set and, except
 * in updateAutoBoot, its times count raised.
 */
package com.app.green;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Message;

import java.util.List;

import net.zensaro.appmanager.LockApplication;
import net.zensaro.appmanager.R;
import net.zensaro.appmanager.usage.AppInfo;
import net.zensaro.appmanager.utils.AppComponentUtils;
import net.zensaro.appmanager.utils.AppInfoUtils;
import net.zensaro.appmanager.utils.Logger;
import net.zensaro.appmanager.utils.StoreWhitelist;
import net.zensaro.root.RootServiceClient;

public class AutoBootHelper {

    private static final String TAG = AutoBootHelper.class.getSimpleName();

    /**
     * Returns the stored record for pkgName, or null when there is none or when opening or reading
     * the store throws; the exception is logged and the store is closed in either case.
     */
    public static GreenApp queryInfo(Context context, String pkgName) {
        GreenManager db = null;
        GreenApp ret = null;
        try {
            db = new GreenManager(context);
            ret = db.getApp(pkgName);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return ret;
    }

    /**
     * A true stoped turns off, since applyAutoBoot passes !stoped to setFlag and switchApp. This
     * method holds no lock itself; only the applyAutoBoot step is synchronized. Returns whether
     * the record was saved, and false when setup throws.
     */
    public static boolean setAutoBoot(Context context, String pkgName, boolean stoped) {
        GreenManager db = null;
        boolean ret = false;

        try {
            db = new GreenManager(context);
            PackageManager pm = context.getPackageManager();
            RootServiceClient rootClient = RootServiceClient.getInstance(context);
            ret = applyAutoBoot(context, db, rootClient, pm, pkgName, stoped);
        } catch (Exception e) {
            Logger.logDebug(TAG, e.toString());
        } finally {
            if (db != null) {
                db.close();
            }
        }

        // Only a saved turn-off counts, so turning back on never touches GreenPrefs; the prefs are
        // written after the store is closed.
        if (stoped && ret) {
            GreenPrefs.addGreenTimesCount(context, 1);
            if (!GreenPrefs.isGreenUiTryed(context)) {
                GreenPrefs.setGreenUiTryed(context, true);
            }
        }
        return ret;
    }

    /**
     * Uses one store and one root client for the whole list and returns how many records were
     * saved. applyAutoBoot catches its own exceptions, so one failing package does not stop the
     * loop; an empty list returns 0.
     */
    public static int setAutoBootAll(Context context, List<String> checkedPkgs, boolean stoped) {
        int ret = 0;
        GreenManager db = null;
        try {
            db = new GreenManager(context);
            PackageManager pm = context.getPackageManager();
            RootServiceClient rootClient = RootServiceClient.getInstance(context);
            for (String pkgName : checkedPkgs) {
                if (applyAutoBoot(context, db, rootClient, pm, pkgName, stoped)) {
                    ret++;
                }
            }
        } catch (Exception e) {
            Logger.logDebug(TAG, e.toString());
        } finally {
            if (db != null) {
                db.close();
            }
        }
        // The times count grows by the number of saved packages: with three checked and two saved,
        // ret is 2 and the count rises by 2.
        if (stoped && ret > 0) {
            GreenPrefs.addGreenTimesCount(context, ret);
            if (!GreenPrefs.isGreenUiTryed(context)) {
                GreenPrefs.setGreenUiTryed(context, true);
            }
        }
        return ret;
    }

    /**
     * Shares the class lock with setNotificationEnabled and refreshAutoBoot, so only one of them
     * runs at a time. Returns the saveApp result. A failed setFlag or switchApp leaves its flag
     * unchanged, but the record is still saved.
     */
    private static synchronized boolean applyAutoBoot(Context context, GreenManager storage,
            RootServiceClient rootClient, PackageManager pm, String pkgName, boolean stoped) {

        boolean ret = false;
        try {
            // A package without a record returns false and nothing is saved.
            GreenApp app = storage.getApp(pkgName);
            if (app != null) {
                // The green flag is set first, so it is saved even when loadAppInfo returns null
                // and no root or component call happens.
                app.setGreenFlag(stoped);
                AppInfo appInfo = AppComponentUtils.loadAppInfo(context, pkgName);
                if (appInfo != null) {
                    // When queryValue reports -1, setFlag is skipped and the notification flag is
                    // cleared.
                    if (-1 == rootClient
                            .queryValue(pkgName, appInfo.appInfo.uid)) {
                        app.setNotificationFlag(false);
                    } else {
                        // Turning off passes false to setFlag; the notification flag follows
                        // stoped only when setFlag succeeds.
                        if (rootClient.setFlag(pkgName, appInfo.appInfo.uid, !stoped)) {
                            app.setNotificationFlag(stoped);
                        }
                    }

                    // State 0 skips switchApp and clears the auto boot flag.
                    if (appInfo.state == 0) {
                        app.setAutoBootFlag(false);
                    } else {
                        // Whitelisted packages are never switched. Message 1 with the localized
                        // failure text goes to the work handler, and the auto boot flag keeps its
                        // value.
                        if (!StoreWhitelist.getWhitelist().contains(appInfo.appInfo.packageName)) {
                            if (AppComponentUtils.switchApp(appInfo, !stoped)) {
                                app.setAutoBootFlag(stoped);
                            }
                        } else {
                            Message msg = LockApplication.workHandler
                                    .obtainMessage(1);
                            msg.obj = context.getString(R.string.disable_auto_boot_fail,
                                    AppInfoUtils.getAppLabel(context, appInfo.appInfo.packageName));
                            LockApplication.workHandler.sendMessage(msg);
                        }
                    }
                }

                // greenCount rises on every save where either flag is set, even if it was already
                // set before this call, so repeating a turn-off keeps counting.
                if (app.hasAutoBootFlag() || app.hasNotificationFlag()) {
                    app.greenCount++;
                }
                ret = storage.saveApp(app);
            }

        } catch (Exception e) {
            Logger.logThrowable(TAG, e);
        }
        return ret;
    }

    /**
     * Changes only the stored green flag. No root or component call is made, and the times count
     * is not increased. Synchronized as the other writers of the app's row, whose saves would
     * otherwise overwrite this flag.
     */
    public static synchronized boolean updateAutoBoot(Context context, String pkgName, boolean stoped) {
        boolean ret = false;
        GreenManager db = null;
        try {
            db = new GreenManager(context);
            GreenApp app = db.getApp(pkgName);
            if (app != null) {
                app.setGreenFlag(stoped);
                ret = db.saveApp(app);
            }

        } catch (Exception e) {
            Logger.logException(TAG, e);
        } finally {
            if (db != null) {
                db.close();
            }
        }

        // The tried flag is set only for a saved change with stoped true.
        if (ret && stoped && !GreenPrefs.isGreenUiTryed(context)) {
            GreenPrefs.setGreenUiTryed(context, true);
        }

        return ret;
    }

    /**
     * Unlike setAutoBoot, enabled goes to setFlag unchanged and the notification flag becomes its
     * opposite. The prefs are bumped only when enabled is false.
     */
    public static synchronized boolean setNotificationEnabled(Context context, String pkgName,
            boolean enabled) {
        boolean ret = false;
        boolean set = false;
        GreenManager db = null;

        try {
            PackageManager pm = context.getPackageManager();
            RootServiceClient rootClient = RootServiceClient.getInstance(context);
            // An unknown package makes getApplicationInfo throw NameNotFoundException, which is
            // logged, so the method returns false with nothing stored.
            ApplicationInfo info = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);

            // A -1 value still counts as handled, and the notification flag is stored as false.
            if (-1 == rootClient.queryValue(pkgName, info.uid)) {
                set = true;
            } else {
                // ret here is the notification flag to store, true when disabling; for example
                // enabled false with a successful setFlag stores true and bumps greenCount.
                set = rootClient.setFlag(pkgName, info.uid, enabled);
                if (enabled == false) {
                    ret = true;
                } else {
                    ret = false;
                }
            }
            if (set) {
                db = new GreenManager(context);
                GreenApp app = db.getApp(pkgName);
                if (app != null) {
                    app.setNotificationFlag(ret);
                    // set is always true at this point, so greenCount rises whenever the stored
                    // notification flag is true.
                    if (set && app.hasNotificationFlag()) {
                        app.greenCount++;
                    }
                    // set becomes the save result, so a failed save reports false and skips the
                    // prefs.
                    set = db.saveApp(app);
                }
            }
        } catch (Exception e) {
            Logger.logDebug(TAG, e.toString());
        } finally {
            if (db != null) {
                db.close();
            }
        }
        // The return value is set, not ret: it tells whether the change went through, not which
        // flag was stored.
        if (set && !enabled) {
            GreenPrefs.addGreenTimesCount(context, 1);
            if (!GreenPrefs.isGreenUiTryed(context)) {
                GreenPrefs.setGreenUiTryed(context, true);
            }
        }
        return set;
    }

    /**
     * Toggles the app's components through switchApp and records the auto boot flag as the
     * opposite of enabled.
     */
    public static synchronized boolean refreshAutoBoot(Context context, String pkgName,
            boolean enabled) {
        boolean ret = false;
        GreenManager db = null;

        // The whitelist check comes before any store or component access; a listed package only
        // gets the failure message and returns false.
        if (StoreWhitelist.getWhitelist().contains(pkgName)) {
            Message msg = LockApplication.workHandler.obtainMessage(1);
            msg.obj = context.getString(R.string.disable_auto_boot_fail,
                    AppInfoUtils.getAppLabel(context, pkgName));
            LockApplication.workHandler.sendMessage(msg);
            return ret;
        }

        try {
            AppInfo appInfo = AppComponentUtils.loadAppInfo(context, pkgName);
            if (appInfo == null) {
                // This return happens before the store is opened, so the finally block has nothing
                // to close.
                return ret;
            }

            db = new GreenManager(context);
            GreenApp app = db.getApp(pkgName);
            if (app == null) {
                // Returns inside the try still reach the finally block, which closes the store.
                return ret;
            }

            // State 0 clears the auto boot flag and saves it, yet still returns false, so no
            // counter changes.
            if (appInfo.state == 0) {
                app.setAutoBootFlag(false);
                db.saveApp(app);
                return ret;
            }

            // switchApp gets enabled unchanged; on failure the record keeps its old auto boot flag
            // and is not saved.
            ret = AppComponentUtils.switchApp(appInfo, enabled);
            if (!ret) {
                return ret;
            }

            app.setAutoBootFlag(!enabled);

            if (app.hasAutoBootFlag()) {
                app.greenCount++;
            }
            ret = db.saveApp(app);

        } catch (Exception e) {
            Logger.logDebug(TAG, e.toString());
        } finally {
            if (db != null) {
                db.close();
            }
        }
        // Only a saved disabling change raises the times count by 1 and sets the tried flag.
        if (ret && !enabled) {
            GreenPrefs.addGreenTimesCount(context, 1);
            if (!GreenPrefs.isGreenUiTryed(context)) {
                GreenPrefs.setGreenUiTryed(context, true);
            }
        }
        return ret;
    }
}
