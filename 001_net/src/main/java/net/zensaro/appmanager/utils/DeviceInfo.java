/*
 * Builds a text block: a separator line, then the app version name, Android release and device
 * model, each starting on a new line.
 */
package net.zensaro.appmanager.utils;

import android.content.Context;
import android.os.Build;

public class DeviceInfo {
    public final static String getDeviceInfo(Context context) {
        StringBuilder sb = new StringBuilder();
        try {
            // If the package lookup throws, nothing has been appended yet, so an empty string is
            // returned.
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            sb.append("\n----------------------");
            sb.append("\nSoft Version = " + versionName);
            sb.append("\nAndroid Version = " + Build.VERSION.RELEASE);
            sb.append("\nAndroid Model = " + Build.MODEL);
        } catch(Exception ex) {
        }
        return sb.toString();
    }
}
