/*
 * Accepts apps that are not system apps, and system apps that have been updated. Only built-in
 * system apps that were never updated are rejected.
 */
package net.zensaro.appmanager.utils;

import android.content.pm.ApplicationInfo;

class SystemAppFilter implements AppInfoFilter {

    @Override
    public boolean accept(ApplicationInfo appInfo) {
        return (appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0
                || (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
    }
}
