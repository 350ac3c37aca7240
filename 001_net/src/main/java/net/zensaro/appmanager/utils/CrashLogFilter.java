/*
 * Accepts directory entries whose names start with crash_, the prefix saveCrashLog gives its
 * files.
 */
package net.zensaro.appmanager.utils;

import java.io.File;
import java.io.FilenameFilter;

class CrashLogFilter implements FilenameFilter {
    @Override
    public boolean accept(File dir, String name) {
        return name.startsWith("crash_");
    }
}
