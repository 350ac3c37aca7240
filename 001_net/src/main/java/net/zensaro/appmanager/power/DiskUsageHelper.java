package net.zensaro.appmanager.power;

import android.app.ActivityManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryStats;
import android.os.Build;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.util.SparseArray;

import com.android.internal.app.IBatteryStats;
import com.android.internal.os.BatteryStatsImpl;
import com.android.internal.os.PowerProfile;

import java.io.BufferedReader;
import java.io.FileReader;
import java.text.DecimalFormat;
import java.util.Map;

/**
 * Estimates app power usage from the hidden battery stats service,
 * falling back to CPU times read from /proc.
 */
public class DiskUsageHelper {

    private IBatteryStats batteryStatsService;
    private BatteryStatsImpl batteryStatsImpl;
    private PowerProfile powerProfile;
    private static DiskUsageHelper instance;
    private int statsType = 3;
    private ActivityManager activityManager;

    /**
     * Raw map from uid to a Float /proc figure. It is filled in one pass and kept until
     * clearCache(). When a uid runs several processes, the last one listed overwrites the earlier
     * ones.
     */
    private SparseArray uidPowerCache = new SparseArray<>();

    private DiskUsageHelper(Context context) {
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    /**
     * Only the first context's ActivityManager is kept. Later context arguments are ignored here
     * but still used by the query methods.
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

    private void updateBatteryStats(Context context) throws RemoteException {
        if (batteryStatsService == null) {
            // The service is looked up once by its registered name and then reused.
            batteryStatsService = IBatteryStats.Stub.asInterface(ServiceManager.getService("batteryinfo"));

        }
        if (powerProfile == null)
            powerProfile = new PowerProfile(context);
        byte[] buffer = batteryStatsService.getStatistics();
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(buffer, 0, buffer.length);
        // Parcel.unmarshall leaves the position after the copied bytes. Without rewinding to 0,
        // createFromParcel would start reading at the end.
        parcel.setDataPosition(0);
        BatteryStats stats = BatteryStatsImpl.CREATOR.createFromParcel(parcel);
        batteryStatsImpl = (BatteryStatsImpl) stats;
        parcel.recycle();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
            batteryStatsImpl.distributeWorkLocked(0);
        }

    }

    public double getUidPower(Context context, int uid) {
        // On KitKat and later, and on any Xiaomi build, the battery stats service is never queried
        // and only /proc figures are returned.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT || android.os.Build.MANUFACTURER.equalsIgnoreCase("xiaomi")) {
            return getCachedUidPercent(context, uid);
        }
        // The parsed snapshot is reused on every later call. New statistics are read only after
        // resetBatteryStats() clears it.
        if (batteryStatsImpl == null) {
            try {
                updateBatteryStats(context);
                return computeUidPower(context, uid);
            } catch (Exception e) {
                return getCachedUidPercent(context, uid);
            }
        } else {
            return computeUidPower(context, uid);
        }

    }

    private double computeUidPower(Context context, int uid) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        int statsType = this.statsType;
        // One active-CPU power per speed step. The arrays are reused across processes, and each
        // step is overwritten before use.
        int speedSteps = powerProfile.getNumSpeedSteps();
        double[] powerCpuNormal = new double[speedSteps];
        long[] cpuSpeedStepTimes = new long[speedSteps];
        for (int p = 0; p < speedSteps; p++) {
            powerCpuNormal[p] = powerProfile.getAveragePower(PowerProfile.POWER_CPU_ACTIVE, p);
        }
        double mobilePowerPerByte = getNetworkPowerPerByte();

        // Converts elapsedRealtime() milliseconds to microseconds before asking for battery
        // realtime.
        long uSecTime = batteryStatsImpl.computeBatteryRealtime(SystemClock.elapsedRealtime() * 1000,
                statsType);

        BatteryStats.Uid uidStats = batteryStatsImpl.getUidStatsLocked(uid);
        // Process CPU time
        Map<String, ? extends BatteryStats.Uid.Proc> processStats = uidStats.getProcessStats();
        long totalCpuTime = 0;
        long totalCpuFgTime = 0;
        double processPower = 0;
        double highestPower = 0;
        String processName = null;
        if (processStats.size() > 0) {
            // Process the data for each container.
            for (Map.Entry<String, ? extends BatteryStats.Uid.Proc> ent : processStats.entrySet()) {
                BatteryStats.Uid.Proc ps = ent.getValue();
                long userTime;
                long systemTime;
                long foregroundTime;
                userTime = ps.getUserTime(statsType);
                systemTime = ps.getSystemTime(statsType);
                foregroundTime = ps.getForegroundTime(statsType);
                totalCpuFgTime += foregroundTime * 10; // convert to millis

                // Process times come in units of 10 ms. For example, user 50 plus system 30 gives
                // 800 ms.
                final long tmpCpuTime = (userTime + systemTime) * 10;
                int totalTimeAtSpeeds = 0;
                // Get the total first
                for (int step = 0; step < speedSteps; step++) {
                    cpuSpeedStepTimes[step] = ps.getTimeAtCpuSpeedStep(step, statsType);
                    totalTimeAtSpeeds += cpuSpeedStepTimes[step];
                }
                // With no speed-step time recorded, dividing by 1 keeps every ratio at 0. The
                // process then adds no CPU power, and no division by zero occurs.
                if (totalTimeAtSpeeds == 0)
                    totalTimeAtSpeeds = 1;
                // Then compute the ratio of time spent at each speed
                double processTotalCpuPower = 0;
                for (int step = 0; step < speedSteps; step++) {
                    double ratio = (double) cpuSpeedStepTimes[step] / totalTimeAtSpeeds;
                    // Example: step times 30 and 10, 800 ms of CPU and step powers 100 and 200
                    // give 0.75*800*100 + 0.25*800*200 = 100000. The later division by 1000 turns
                    // this into 100.
                    final double processCpuStepPower = ratio * tmpCpuTime * powerCpuNormal[step];
                    processTotalCpuPower += processCpuStepPower;
                }
                totalCpuTime += tmpCpuTime;
                processPower += processTotalCpuPower;
                // Track the most expensive process, preferring names that don't start with "*"
                if (processName == null || processName.startsWith("*")) {
                    highestPower = processTotalCpuPower;
                    processName = ent.getKey();
                } else if (highestPower < processTotalCpuPower && !ent.getKey().startsWith("*")) {
                    highestPower = processTotalCpuPower;
                    processName = ent.getKey();
                }
            }
        }

        // Process wake lock usage
        Map<String, ? extends BatteryStats.Uid.Wakelock> wakelockStats = uidStats.getWakelockStats();
        long wakeLockTimeUs = 0;
        for (Map.Entry<String, ? extends BatteryStats.Uid.Wakelock> wakelockStatsEntry : wakelockStats.entrySet()) {
            BatteryStats.Timer timer = wakelockStatsEntry.getValue().getWakeTime(0);


            // A wake lock with no timer of this type contributes 0.
            wakeLockTimeUs += timer != null ? timer.getTotalTimeLocked(
                    uSecTime, statsType) : 0;


        }
        // Add cost of holding CPU awake
        double mCpuPower = (wakeLockTimeUs / 1000) *
                powerProfile.getAveragePower(PowerProfile.POWER_CPU_AWAKE) / (1000);


        long tcpBytesReceived = uidStats.getTcpBytesReceived(this.statsType);
        long tcpBytesSent = uidStats.getTcpBytesSent(this.statsType);

        double powerNet = (tcpBytesReceived + tcpBytesSent)
                * mobilePowerPerByte;
        double power = processPower / 1000.0 + mCpuPower + powerNet;
        // Add cost of WiFi usage
        double powerWifi = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {

            long uidRunningTime = uidStats.getWifiRunningTime(uSecTime, statsType);
            // The running time is truncated to whole milliseconds before the Wi-Fi power is
            // applied, as with the wake lock cost.
            powerWifi = uidRunningTime / 1000 * powerProfile.getAveragePower(
                    PowerProfile.POWER_WIFI_ON) / 1000.0;
        }

        power += powerWifi;

        double mSensorPower = 0;
        // sensor users
        Map<Integer, ? extends BatteryStats.Uid.Sensor> sensorStats = uidStats.getSensorStats();
        for (Map.Entry<Integer, ? extends BatteryStats.Uid.Sensor> entry : sensorStats.entrySet()) {
            BatteryStats.Uid.Sensor sensor = entry.getValue();
            int sensorHandle = sensor.getHandle();


            double multiplier = 0;

            // GPS is priced from the power profile and every other handle from the device sensor.
            // A handle the SensorManager does not know adds nothing.
            switch (sensorHandle) {
                case BatteryStats.Uid.Sensor.GPS:
                    multiplier = powerProfile.getAveragePower(PowerProfile.POWER_GPS_ON);
                    break;
                default:
                    Sensor s = sensorManager.getDefaultSensor(sensorHandle);
                    if (s != null) {
                        multiplier = s.getPower();
                    }
            }
            // Integer division to milliseconds drops sub-millisecond sensor time.
            long sensorTime = sensor.getSensorTime().getTotalTimeLocked(uSecTime, statsType) / 1000;

            mSensorPower += sensorTime * multiplier / (1000);
        }
        power += mSensorPower;

        return power;
    }

    /**
     * Returns the largest single uid figure, not a sum. On the /proc path it is the highest
     * per-process tick figure.
     */
    public double getTotalPower(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT || android.os.Build.MANUFACTURER.equalsIgnoreCase("xiaomi")) {
            return getMaxProcessPercent(context);
        }
        if (batteryStatsImpl == null) {
            try {

                updateBatteryStats(context);
                return computeAllUidsPower(context);
            } catch (Exception e) {
                return getMaxProcessPercent(context);
            }
        } else {

            return computeAllUidsPower(context);
        }
    }



    /**
     * Root stands for the system here: uid 0 from battery stats, or pid 1 from /proc when that
     * path is used.
     */
    public double getSystemPower(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT || android.os.Build.MANUFACTURER.equalsIgnoreCase("xiaomi")) {
            return getProcessCpuPercent(1);
        }
        if (batteryStatsImpl == null) {
            try {
                updateBatteryStats(context);
                return computeUidPower(context, 0);
            } catch (Exception e) {
                return getProcessCpuPercent(1);
            }
        } else {
            return computeUidPower(context, 0);
        }
    }

    /**
     * Repeats the per-uid computation of computeUidPower for each counted uid and keeps the
     * maximum, so a change to one must be made in both.
     */
    private double computeAllUidsPower(Context context) {
        double mTotalPower = 0;
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        int statsType = this.statsType;
        int speedSteps = powerProfile.getNumSpeedSteps();
        double[] powerCpuNormal = new double[speedSteps];
        long[] cpuSpeedStepTimes = new long[speedSteps];
        for (int p = 0; p < speedSteps; p++) {
            powerCpuNormal[p] = powerProfile.getAveragePower(PowerProfile.POWER_CPU_ACTIVE, p);
        }
        double mobilePowerPerByte = getNetworkPowerPerByte();

        long uSecTime = batteryStatsImpl.computeBatteryRealtime(SystemClock.elapsedRealtime() * 1000,
                statsType);

        SparseArray<? extends BatteryStats.Uid> uidStatsArray = batteryStatsImpl.getUidStats();

        for (int i = 0, size = uidStatsArray.size(); i < size; i++) {

            BatteryStats.Uid uidStats = uidStatsArray.valueAt(i);
            int uid = uidStats.getUid();

            // Only application uids and root are counted
            if (uid > 10000 || uid == 0) {
                // Process CPU time
                Map<String, ? extends BatteryStats.Uid.Proc> processStats = uidStats.getProcessStats();
                long totalCpuTime = 0;
                long totalCpuFgTime = 0;
                double processPower = 0;
                double highestPower = 0;
                String processName = null;
                if (processStats.size() > 0) {
                    // Process the data for each container.
                    for (Map.Entry<String, ? extends BatteryStats.Uid.Proc> ent : processStats.entrySet()) {
                        BatteryStats.Uid.Proc ps = ent.getValue();
                        long userTime;
                        long systemTime;
                        long foregroundTime;
                        userTime = ps.getUserTime(statsType);
                        systemTime = ps.getSystemTime(statsType);
                        foregroundTime = ps.getForegroundTime(statsType);
                        totalCpuFgTime += foregroundTime * 10; // convert to millis

                        final long tmpCpuTime = (userTime + systemTime) * 10;
                        int totalTimeAtSpeeds = 0;
                        // Get the total first
                        for (int step = 0; step < speedSteps; step++) {
                            cpuSpeedStepTimes[step] = ps.getTimeAtCpuSpeedStep(step, statsType);
                            totalTimeAtSpeeds += cpuSpeedStepTimes[step];
                        }
                        if (totalTimeAtSpeeds == 0)
                            totalTimeAtSpeeds = 1;
                        // Then compute the ratio of time spent at each speed
                        double processTotalCpuPower = 0;
                        for (int step = 0; step < speedSteps; step++) {
                            double ratio = (double) cpuSpeedStepTimes[step] / totalTimeAtSpeeds;
                            final double processCpuStepPower = ratio * tmpCpuTime * powerCpuNormal[step];
                            processTotalCpuPower += processCpuStepPower;
                        }
                        totalCpuTime += tmpCpuTime;
                        processPower += processTotalCpuPower;
                        // Track the most expensive process, preferring names that don't start with "*"
                        if (processName == null || processName.startsWith("*")) {
                            highestPower = processTotalCpuPower;
                            processName = ent.getKey();
                        } else if (highestPower < processTotalCpuPower && !ent.getKey().startsWith("*")) {
                            highestPower = processTotalCpuPower;
                            processName = ent.getKey();
                        }
                    }
                }

                // Process wake lock usage
                Map<String, ? extends BatteryStats.Uid.Wakelock> wakelockStats = uidStats.getWakelockStats();
                long wakeLockTimeUs = 0;
                for (Map.Entry<String, ? extends BatteryStats.Uid.Wakelock> wakelockStatsEntry : wakelockStats.entrySet()) {
                    BatteryStats.Timer timer = wakelockStatsEntry.getValue().getWakeTime(0);


                    wakeLockTimeUs += timer != null ? timer.getTotalTimeLocked(
                            uSecTime, statsType) : 0;


                }
                // Add cost of holding CPU awake
                double mCpuPower = (wakeLockTimeUs / 1000) *
                        powerProfile.getAveragePower(PowerProfile.POWER_CPU_AWAKE) / (1000);


                long tcpBytesReceived = uidStats.getTcpBytesReceived(this.statsType);
                long tcpBytesSent = uidStats.getTcpBytesSent(this.statsType);

                double powerNet = (tcpBytesReceived + tcpBytesSent)
                        * mobilePowerPerByte;
                double power = processPower / 1000.0 + mCpuPower + powerNet;
                // Add cost of WiFi usage
                double powerWifi = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {

                    long uidRunningTime = uidStats.getWifiRunningTime(uSecTime, statsType);
                    powerWifi = uidRunningTime / 1000 * powerProfile.getAveragePower(
                            PowerProfile.POWER_WIFI_ON) / 1000.0;
                }

                power += powerWifi;

                double mSensorPower = 0;
                // sensor users
                Map<Integer, ? extends BatteryStats.Uid.Sensor> sensorStats = uidStats.getSensorStats();
                for (Map.Entry<Integer, ? extends BatteryStats.Uid.Sensor> entry : sensorStats.entrySet()) {
                    BatteryStats.Uid.Sensor sensor = entry.getValue();
                    int sensorHandle = sensor.getHandle();


                    double multiplier = 0;

                    switch (sensorHandle) {
                        case BatteryStats.Uid.Sensor.GPS:
                            multiplier = powerProfile.getAveragePower(PowerProfile.POWER_GPS_ON);
                            break;
                        default:
                            Sensor s = sensorManager.getDefaultSensor(sensorHandle);
                            if (s != null) {
                                multiplier = s.getPower();
                            }
                    }
                    long sensorTime = sensor.getSensorTime().getTotalTimeLocked(uSecTime, statsType) / 1000;

                    mSensorPower += sensorTime * multiplier / (1000);
                }
                power += mSensorPower;

                // mTotalPower starts at 0, so with no counted uid, or only non-positive figures,
                // the result is 0.
                if (power != 0 && power > mTotalPower) {
                    mTotalPower = power;
                }

            }
        }

        return mTotalPower;
    }

    /**
     * Average cost per byte of data traffic, weighted between mobile and Wi-Fi.
     */
    private double getNetworkPowerPerByte() {
        final double wifiRxTx = powerProfile.getAveragePower(PowerProfile.POWER_WIFI_ACTIVE)
                / 3600;
        double mobileRxTx = powerProfile.getAveragePower(
                PowerProfile.POWER_RADIO_ACTIVE) / 3600;

        // Rate used when no radio data uptime is recorded, which also avoids dividing by zero.
        final long MOBILE_BPS = 200000;
        long mobileRx = batteryStatsImpl.getMobileTcpBytesReceived(statsType);
        long mobileData = batteryStatsImpl.getMobileTcpBytesSent(statsType) + mobileRx;
        // Wi-Fi traffic is whatever part of the total TCP traffic is not mobile.
        long wifiData = batteryStatsImpl.getTotalTcpBytesReceived(statsType)
                + batteryStatsImpl.getTotalTcpBytesSent(statsType) - mobileData;
        long radioDataUptimeMs = batteryStatsImpl.getRadioDataUptime() / 1000;
        // Example: 500,000 mobile bytes over 20,000 ms gives 500000*8*1000/20000 = 200,000 bits
        // per second.
        long mobileBps = radioDataUptimeMs != 0
                ? mobileData * 8 * 1000 / radioDataUptimeMs
                : MOBILE_BPS;

        // mobileBps / 8 is integer division giving whole bytes per second, so 200,000 becomes
        // 25,000.
        double mobilePowerPerByte = mobileRxTx / (mobileBps / 8 /* bits per byte */);

        // Weighted average: with 1,000 mobile and 3,000 Wi-Fi bytes, the mobile cost counts one
        // quarter and the Wi-Fi cost three quarters.
        if (mobileData + wifiData != 0) {
            // weigh the power cost by the total data
            return (mobilePowerPerByte * mobileData + wifiRxTx / 125000.0 * wifiData) /
                    (mobileData + wifiData);
        }
        // With no traffic at all, the per-byte cost is zero and every network term vanishes.
        return 0;
    }

    private double getMaxProcessPercent(Context context) {
        double percent = 0;
        try {
            // A null process list or any read failure leaves the result at 0.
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
        if (uidPowerCache.size() != 0) {
            // Once filled, the cache answers every uid until clearCache(). A uid with no running
            // process gets 0.
            Float pp = (Float) uidPowerCache.get(uid);

            return pp == null ? 0 : pp.floatValue();
        } else
            try {
                for (ActivityManager.RunningAppProcessInfo info : activityManager.getRunningAppProcesses()) {
                    float cpuPercent = getProcessCpuPercent(info.pid);
                    uidPowerCache.put(info.uid, cpuPercent);
                }

                // For a uid without a running process this unboxes null, so the exception lands in
                // the catch and 0 is returned.
                return (Float) uidPowerCache.get(uid);
            } catch (Exception e) {
            }
        return  percent;
    }

    public void clearCache() {
        // The next /proc lookup rebuilds the whole map from the running processes.
        uidPowerCache.clear();
    }

    private float getProcessCpuPercent(int pid) {
        float percent = 0;
        try {
            FileReader f = new FileReader("/proc/" + pid + "/stat");
            BufferedReader bufferedReader = new BufferedReader(f);
            String load = bufferedReader.readLine();
            // Fields are split on whitespace. Indices 13 to 16 are utime, stime, cutime and cstime
            // of /proc/<pid>/stat, in clock ticks.
            String[] toks = load.trim().split("\\s+");

            double utime = Long.parseLong(toks[13]);
            double stime = Long.parseLong(toks[14]);
            double cutime = Long.parseLong(toks[15]);

            // The factor of 100 is removed again below, so the result is the plain tick sum
            // rounded to two decimals: 120+30+0+0 gives 150.00.
            double cpu = (utime + stime + cutime + Long.parseLong(toks[16])) * 100;
            bufferedReader.close();
            f.close();
            DecimalFormat df = new DecimalFormat("#0.00");

            percent = Float.valueOf(df.format(cpu / 100d));
        } catch (Exception ex) {
            // An unreadable or vanished process reads as 0.
            percent = 0;
        }

        return percent;
    }

    public void resetBatteryStats() {
        // Only the snapshot is dropped. The service binding and power profile are kept, and the
        // next query reads fresh statistics.
        batteryStatsImpl = null;
    }
}
