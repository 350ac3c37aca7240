/*
 * Stateless helpers called with a Context. They cover storage paths, the app's own version and
 * locale, a device identifier, date and size formatting, and intents that install APKs, open
 * settings, launch apps and open the market page. The shortcut pair branches on API 26: newer
 * systems use ShortcutManager under the fixed id main, while older ones query launcher providers
 * and send the install-shortcut broadcast, keyed by the app name.
 */
package net.zensaro.appmanager.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.zensaro.appmanager.R;

public class AppUtil {

    /**
     * Shared by hasDesktopShortcut and createDesktopShortcut, so that on API 26 and above the
     * check finds the very shortcut the create call pinned.
     */
    private static final String SHORTCUT_ID = "main";

    /**
     * Provider authorities tried in order by the pre-26 shortcut check; the first one that answers
     * with a match ends the search.
     */
    private static final String[] LAUNCHER_AUTHORITIES = {"com.android.launcher.settings",
            "com.android.launcher2.settings", "com.android.launcher3.settings"};

    /**
     * The app's data folder followed by sub, created if missing.
     */
    public static String getDataDirPath(Context context, String sub) {
        // sub is appended as-is, so it must start with a separator; e.g. a files dir of
        // /data/data/p/files and sub /tmp gives /data/data/p/tmp.
        String path = context.getFilesDir().getParent() + sub;
        // The mkdirs result is ignored, so the path is returned even if creation failed.
        new File(path).mkdirs();
        return path;
    }

    /**
     * The app's folder name on external storage, created if missing, with a trailing separator.
     */
    public static String getExternalDirPath(Context context, String name) {
        File dir = context.getExternalFilesDir(name);
        // getExternalFilesDir returns null when shared storage is unavailable, so the fallback is
        // a folder of that name at the external storage root.
        if (dir == null) {
            dir = new File(Environment.getExternalStorageDirectory(), name);
        }
        dir.mkdirs();
        // Because of the trailing separator, callers can append a file name directly.
        return dir.getAbsolutePath() + File.separator;
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Hands the APK to the system installer.
     */
    public static void installApk(File apk, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The archive MIME type is what routes this intent to the package installer.
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // NEW_TASK lets a non-Activity context start the installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Returns null instead of throwing, so the version getters below fall back to an empty string.
     */
    private static PackageInfo ownPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = ownPackageInfo(context);
        return info != null && info.versionName != null ? info.versionName : "";
    }

    public static String getAppVersionCode(Context context) {
        PackageInfo info = ownPackageInfo(context);
        return info != null ? String.valueOf(info.versionCode) : "";
    }

    public static String getAppVersionLabel(Context context) {
        // Same value as getAppVersionCode, the numeric version code as text.
        return getAppVersionCode(context);
    }

    /**
     * The locale as language[_COUNTRY], e.g. "zh", "zh_CN", "en_US".
     */
    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String country = locale.getCountry();
        // An empty country drops the underscore: Locale("en","US") gives en_US, Locale("zh") gives
        // zh.
        return country.length() > 0 ? locale.getLanguage() + "_" + country : locale.getLanguage();
    }

    /**
     * The telephony device id, or the Android id where the device id is not readable.
     */
    public static String getDeviceId(Context context) {
        String id = null;
        try {
            // Any exception here, such as a SecurityException for a missing phone-state
            // permission, is swallowed so that the Android id fallback still runs.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                id = tm.getDeviceId();
            }
        } catch (Exception e) {
        }
        // Both null and empty count as unreadable.
        if (id == null || id.length() == 0) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id;
    }

    public static String md5(String s) {
        return CryptoUtils.md5(s);
    }

    public static String formatDate(String pattern, long time) {
        // A new formatter is made per call because SimpleDateFormat is not thread-safe and the
        // pattern varies per caller.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    public static String formatFileSize(Context context, long size) {
        return Formatter.formatFileSize(context, size);
    }

    /**
     * The installed version name of the package, or null when it is not installed.
     */
    public static String getPackageVersionName(PackageManager pm, String pkg) {
        try {
            return pm.getPackageInfo(pkg, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static void openAppSettings(Context context, String pkg) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", pkg, null));
        // A non-Activity context needs NEW_TASK to start an activity; an Activity keeps the
        // settings screen in its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Starts the package's launcher activity; false when it has none.
     */
    public static boolean launchApp(Context context, String pkg) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        // Packages without a launcher entry give null here, which becomes false instead of a
        // crash.
        if (intent == null) {
            return false;
        }
        // NEW_TASK opens the app in its own task and lets a non-Activity context start it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    /**
     * Opens this app's page in the market; throws ActivityNotFoundException without a market.
     */
    public static void openMarketPage(Activity activity) {
        // The market scheme is resolved by whatever store app handles it; with none installed,
        // startActivity throws.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName()));
        activity.startActivity(intent);
    }

    /**
     * Like openMarketPage, with a toast instead of the exception when no market is installed.
     */
    public static void openMarket(Activity activity) {
        try {
            openMarketPage(activity);
        } catch (ActivityNotFoundException e) {
            // Only the missing-market case is caught; any other failure still propagates.
            Toast.makeText(activity, R.string.app_detail_lable_praise_exception, Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean hasDesktopShortcut(Context context) {
        // On API 26 and above, only a pinned shortcut with id main counts. A null ShortcutManager
        // gives false without trying the providers.
        if (Build.VERSION.SDK_INT >= 26) {
            ShortcutManager sm = context.getSystemService(ShortcutManager.class);
            if (sm != null) {
                for (ShortcutInfo info : sm.getPinnedShortcuts()) {
                    if (SHORTCUT_ID.equals(info.getId())) {
                        return true;
                    }
                }
            }
            return false;
        }
        // Older launchers are matched by shortcut title, so any favorite titled with the app name
        // also counts.
        String title = context.getString(R.string.app_name);
        for (String authority : LAUNCHER_AUTHORITIES) {
            Cursor cursor = null;
            try {
                // If a provider is absent or refuses access, the query throws, the error is
                // ignored, and the next authority is tried.
                cursor = context.getContentResolver().query(
                        Uri.parse("content://" + authority + "/favorites?notify=true"),
                        new String[]{"title"}, "title=?", new String[]{title}, null);
                if (cursor != null && cursor.getCount() > 0) {
                    return true;
                }
            } catch (Exception e) {
            } finally {
                // The cursor is closed on every path, including the early return on a match.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return false;
    }

    /**
     * Asks the launcher to pin a shortcut that starts this app.
     */
    public static void createDesktopShortcut(Context context) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Without a launch intent there is nothing to pin, so nothing is requested.
        if (launch == null) {
            return;
        }
        String name = context.getString(R.string.app_name);
        if (Build.VERSION.SDK_INT >= 26) {
            ShortcutManager sm = context.getSystemService(ShortcutManager.class);
            // If the launcher cannot pin shortcuts, nothing is requested and the method still
            // returns.
            if (sm != null && sm.isRequestPinShortcutSupported()) {
                sm.requestPinShortcut(new ShortcutInfo.Builder(context, SHORTCUT_ID)
                        .setShortLabel(name)
                        .setIcon(Icon.createWithResource(context, R.drawable.ic_launcher))
                        .setIntent(launch)
                        .build(), null);
            }
            return;
        }
        Intent add = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        add.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        // duplicate set to false asks the launcher not to add a second copy.
        add.putExtra("duplicate", false);
        add.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher));
        add.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
        // Sent as a broadcast, so this method gets no result back.
        context.sendBroadcast(add);
    }
}
