/*
 * Turns the tick counters in each process's /proc/<pid>/stat line into a single CPU figure and
 * hands it out as a power number. getProcessCpuPercent does the reading. getMaxProcessPercent
 * takes the highest figure over the running app processes, getCachedUidPercent fills a uid-keyed
 * cache on first use, and getSystemPower reads pid 1. The cache belongs to the one shared instance
 * and lasts until clearCache() empties it.
 */
package net.zensaro.appmanager.power;

import android.app.ActivityManager;
import android.content.Context;
import android.util.SparseArray;

import java.io.BufferedReader;
import java.io.FileReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Estimates app power usage from CPU times read from /proc.
 */
public class DiskUsageHelper {

    private static DiskUsageHelper instance;
    private ActivityManager activityManager;

    /**
     * Maps uid to a Float figure; the raw type means reads must cast back to Float.
     */
    private SparseArray uidPowerCache = new SparseArray<>();

    private DiskUsageHelper(Context context) {
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    /**
     * Only the first context passed is used to get the ActivityManager; later calls return that
     * instance whatever context they pass.
     */
    public static DiskUsageHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (DiskUsageHelper.class) {
                if (instance == null) {
                    instance = new DiskUsageHelper(context);
                }
            }
        }
        return instance;
    }

    public double getUidPower(Context context, int uid) {
        return getCachedUidPercent(context, uid);
    }

    /**
     * Returns the largest single figure, not a sum: the highest per-process tick figure.
     */
    public double getTotalPower(Context context) {
        return getMaxProcessPercent(context);
    }

    /**
     * Root stands for the system here: pid 1 from /proc.
     */
    public double getSystemPower(Context context) {
        return getProcessCpuPercent(1);
    }

    private double getMaxProcessPercent(Context context) {
        double percent = 0;
        try {
            for (ActivityManager.RunningAppProcessInfo info : activityManager.getRunningAppProcesses()) {
                double cpuPercent = getProcessCpuPercent(info.pid);
                if (cpuPercent > percent)
                    percent = cpuPercent;
            }
        } catch (Exception e) {
            percent = 0;
        }
        return percent;

    }

    private float getCachedUidPercent(Context context, int uid) {
        float percent = 0;
        // A non-empty cache is served as it stands, so figures stay fixed until clearCache(), and
        // a uid with no entry reads as 0.
        if (uidPowerCache.size() != 0) {
            Float cached = (Float) uidPowerCache.get(uid);

            return cached == null ? 0 : cached.floatValue();
        } else
            try {
                for (ActivityManager.RunningAppProcessInfo info : activityManager.getRunningAppProcesses()) {
                    float cpuPercent = getProcessCpuPercent(info.pid);
                    // When several processes share a uid, the last one listed overwrites the
                    // earlier entries.
                    uidPowerCache.put(info.uid, cpuPercent);
                }

                // If the uid has no entry, unboxing null throws and the catch falls through to
                // return 0.
                return (Float) uidPowerCache.get(uid);
            } catch (Exception e) {
            }
        return  percent;
    }

    public void clearCache() {
        uidPowerCache.clear();
    }

    private float getProcessCpuPercent(int pid) {
        float percent = 0;
        try {
            FileReader f = new FileReader("/proc/" + pid + "/stat");
            BufferedReader bufferedReader = new BufferedReader(f);
            String load = bufferedReader.readLine();
            // Indices are zero-based, so toks[13] to toks[16] are stat fields 14 to 17: utime,
            // stime, cutime and cstime, in clock ticks.
            String[] toks = load.trim().split("\\s+");

            double utime = Long.parseLong(toks[13]);
            double stime = Long.parseLong(toks[14]);
            double cutime = Long.parseLong(toks[15]);

            double cpu = (utime + stime + cutime + Long.parseLong(toks[16])) * 100;
            bufferedReader.close();
            f.close();
            // A point as the decimal separator in every locale, so Float.valueOf reads it back.
            DecimalFormat df = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));

            // Example: ticks 120, 30, 5 and 5 give 16000, which is divided back to 160.0,
            // formatted as "160.00" and parsed as 160.0.
            percent = Float.valueOf(df.format(cpu / 100d));
        } catch (Exception ex) {
            percent = 0;
        }

        return percent;
    }

    public void resetBatteryStats() {
        // Figures come from /proc alone; the only state kept between queries is the cache that
        // clearCache() drops.
    }
}
