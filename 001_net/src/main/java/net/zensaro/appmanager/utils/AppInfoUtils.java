/*
 * Looks up the display label of an installed package through PackageManager, and returns an empty
 * string when the package cannot be found.
 */
package net.zensaro.appmanager.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AppInfoUtils {
    public static String getAppLabel(Context context, String packageName) {
        final PackageManager pm = context.getPackageManager();
        ApplicationInfo ai = null;
        String applicationName = "";
        try {
            ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            applicationName = (String) pm.getApplicationLabel(ai);
        } catch (final PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }

        // An empty string also results when the label itself is empty, so callers cannot tell a
        // missing package from a blank label.
        return applicationName;
    }
}
