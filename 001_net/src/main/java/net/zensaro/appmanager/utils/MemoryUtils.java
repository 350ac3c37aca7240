/*
 * Reports memory as bytes and as formatted strings. It gives a package's combined PSS across the
 * processes that host it, and the device's total RAM from ActivityManager. The format methods wrap
 * the byte methods through AppUtil.formatFileSize.
 */
package net.zensaro.appmanager.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MemoryUtils {

    /**
     * The summed PSS in bytes of the running processes that host the package; 0 when none runs.
     */
    public static long processMemoryBytes(Context context, String pkg) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses can return null, which the check below covers.
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        List<Integer> pids = new ArrayList<Integer>();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // A process matches by its name or by listing the package, so secondary processes
                // such as pkg:remote are caught through their package list.
                if (pkg.equals(process.processName)
                        || (process.pkgList != null && Arrays.asList(process.pkgList).contains(pkg))) {
                    pids.add(process.pid);
                }
            }
        }
        if (pids.isEmpty()) {
            return 0L;
        }
        int[] pidArray = new int[pids.size()];
        for (int i = 0; i < pidArray.length; i++) {
            pidArray[i] = pids.get(i);
        }
        long kb = 0L;
        // One batch call covers all matched pids, and null entries are skipped.
        Debug.MemoryInfo[] infos = am.getProcessMemoryInfo(pidArray);
        if (infos != null) {
            for (Debug.MemoryInfo info : infos) {
                if (info != null) {
                    kb += info.getTotalPss();
                }
            }
        }
        // getTotalPss is in kilobytes; e.g. 2048 KB becomes 2097152 bytes.
        return kb * 1024L;
    }

    public static long totalMemoryBytes(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // totalMem is already in bytes, so no conversion is needed.
        return info.totalMem;
    }

    public static String formatProcessMemory(Context context, String pkg) {
        return AppUtil.formatFileSize(context, processMemoryBytes(context, pkg));
    }

    public static String formatTotalMemory(Context context) {
        return AppUtil.formatFileSize(context, totalMemoryBytes(context));
    }
}
