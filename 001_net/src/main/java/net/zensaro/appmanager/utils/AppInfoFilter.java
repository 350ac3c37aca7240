package net.zensaro.appmanager.utils;

import android.content.pm.ApplicationInfo;

/**
 * A true result marks a match. SystemAppFilter returns true for user apps and updated system apps.
 */
public interface AppInfoFilter {
    /**
     * filter application intereted.
     * @param info application info
     * @return true if application is to be filtered
     */
    public boolean accept(ApplicationInfo info);
}
