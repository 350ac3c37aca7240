package net.zensaro.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone's installed packages (part of the host, not of the app): installs the apps of
 * stubs/android/packages.txt (system property device.packages) into Robolectric's package manager, each with
 * a launcher activity, an apk file and a data folder under device.dir, and applies what the device stand-ins
 * (pm, am in stubs/android/bin) do, from the file that DEVICE_LOG names: a watcher applies each change as it comes
 * and acknowledges it in DEVICE_LOG.applied, which the stand-ins wait for, so a command returns once its change
 * took effect, as on a phone.
 */
public class DevicePackages {
    public static final String BOOT_RECEIVER = ".BootReceiver";
    private static long logOffset;
    private static final List<String> applied = new ArrayList<>();
    private static Thread watcher;

    /** Installs every app of the list; returns the lines installed. */
    public static List<String> install() throws IOException {
        List<String> apps = new ArrayList<>();
        for (String line : Files.readAllLines(new File(System.getProperty("device.packages")).toPath())) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                install(line);
                apps.add(line);
            }
        }
        synchronized (applied) {
            logOffset = deviceLog().length();
            applied.clear();
            acknowledge();
        }
        if (watcher == null) {
            watcher = new Thread(DevicePackages::watch, "device");
            watcher.setDaemon(true);
            watcher.start();
            Runtime.getRuntime().addShutdownHook(new Thread(() -> ackFile().delete()));
        }
        return apps;
    }

    private static void watch() {
        while (true) {
            try {
                applyNew();
                Thread.sleep(20);
            } catch (Throwable e) {
                // a change that fails (e.g. between two tests) is left; the next one goes on
            }
        }
    }

    /** Installs one app from its line of the list (an apk written by {@link #install(String)} holds that line). */
    public static PackageInfo install(String line) throws IOException {
        String[] f = line.split("\\|", -1);
        String pkg = f[0];
        File dir = new File(System.getProperty("device.dir", System.getProperty("java.io.tmpdir") + "/device"));
        File apk = new File(dir, "app/" + pkg + "/base.apk");
        File data = new File(dir, "data/" + pkg);
        apk.getParentFile().mkdirs();
        new File(data, "files").mkdirs();
        Files.write(apk.toPath(), line.getBytes(StandardCharsets.UTF_8));

        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.versionName = f[2];
        pi.versionCode = Integer.parseInt(f[3]);
        pi.firstInstallTime = pi.lastUpdateTime = System.currentTimeMillis() - 86400000L;
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = pkg;
        ai.name = null;
        ai.nonLocalizedLabel = f[1];
        ai.sourceDir = ai.publicSourceDir = apk.getAbsolutePath();
        ai.dataDir = data.getAbsolutePath();
        ai.uid = 10000 + Math.abs(pkg.hashCode() % 10000);
        ai.flags = ApplicationInfo.FLAG_INSTALLED | (f[4].equals("user") ? 0 : ApplicationInfo.FLAG_SYSTEM);
        if (f[4].equals("updated-system")) {
            ai.flags |= ApplicationInfo.FLAG_UPDATED_SYSTEM_APP;
        }
        ai.enabled = !f[5].contains("disabled");
        pi.applicationInfo = ai;

        PackageStats stats = new PackageStats(pkg);
        for (String option : f[5].split(",")) {
            if (option.startsWith("size=")) {
                String[] sizes = option.substring(5).split("/");
                stats.codeSize = Long.parseLong(sizes[0]);
                stats.dataSize = Long.parseLong(sizes[1]);
                stats.cacheSize = Long.parseLong(sizes[2]);
            }
        }
        ShadowPackageManager spm = shadowOf(pm());
        spm.getDeletedPackages().remove(pkg);
        spm.addPackage(pi, stats);
        ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
        spm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        spm.addIntentFilterForActivity(main, launcher);
        if (f[5].contains("boot")) {
            ComponentName boot = new ComponentName(pkg, pkg + BOOT_RECEIVER);
            spm.addReceiverIfNotPresent(boot);
            spm.addIntentFilterForReceiver(boot, new IntentFilter(Intent.ACTION_BOOT_COMPLETED));
        }
        return pi;
    }

    /** Applies what is left of the changes pm and am made; returns the commands applied since the last call. */
    public static List<String> sync() throws IOException {
        synchronized (applied) {
            applyNew();
            List<String> done = new ArrayList<>(applied);
            applied.clear();
            return done;
        }
    }

    private static void applyNew() throws IOException {
        synchronized (applied) {
            File log = deviceLog();
            if (!log.exists() || log.length() <= logOffset) {
                return;
            }
            try (RandomAccessFile in = new RandomAccessFile(log, "r")) {
                in.seek(logOffset);
                String command;
                while ((command = in.readLine()) != null) {
                    logOffset = in.getFilePointer();
                    applied.add(command);
                    apply(command.trim().split("\\s+"));
                }
            } finally {
                acknowledge();
            }
        }
    }

    private static void acknowledge() throws IOException {
        File tmp = new File(ackFile().getPath() + ".tmp");
        Files.write(tmp.toPath(), String.valueOf(logOffset).getBytes(StandardCharsets.UTF_8));
        Files.move(tmp.toPath(), ackFile().toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING,
                java.nio.file.StandardCopyOption.ATOMIC_MOVE);
    }

    private static File ackFile() {
        return new File(deviceLog().getPath() + ".applied");
    }

    private static void apply(String[] c) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        PackageManager pm = pm();
        String target = c[c.length - 1];
        switch (c[0] + " " + c[1]) {
            case "pm disable":
            case "pm disable-user":
            case "pm enable":
                boolean enable = c[1].equals("enable");
                if (target.contains("/")) {
                    pm.setComponentEnabledSetting(ComponentName.unflattenFromString(target), enable
                            ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                            : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                } else {
                    PackageInfo pi = shadowOf(pm).getInternalMutablePackageInfo(target);
                    if (pi != null) {
                        pi.applicationInfo.enabled = enable;
                    }
                }
                broadcast(context, Intent.ACTION_PACKAGE_CHANGED, target.split("/")[0]);
                break;
            case "pm uninstall":
                shadowOf(pm).deletePackage(target);
                forceStop(context, target);
                broadcast(context, Intent.ACTION_PACKAGE_REMOVED, target);
                break;
            case "pm install":
                String line = new String(Files.readAllBytes(new File(target).toPath()), StandardCharsets.UTF_8).trim();
                PackageInfo pi = install(line);
                broadcast(context, Intent.ACTION_PACKAGE_ADDED, pi.packageName);
                break;
            case "am force-stop":
                forceStop(context, target);
                break;
            default:
                break;
        }
    }

    private static void forceStop(Context context, String pkg) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> left = new ArrayList<>();
        List<ActivityManager.RunningAppProcessInfo> running = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : running == null ? left : running) {
            if (!pkg.equals(info.processName) && !List.of(info.pkgList == null ? new String[0] : info.pkgList).contains(pkg)) {
                left.add(info);
            }
        }
        ShadowActivityManager sam = shadowOf(am);
        sam.setProcesses(left);
    }

    private static void broadcast(Context context, String action, String pkg) {
        context.sendBroadcast(new Intent(action, Uri.fromParts("package", pkg, null)));
    }

    private static PackageManager pm() {
        return RuntimeEnvironment.getApplication().getPackageManager();
    }

    private static File deviceLog() {
        return new File(System.getenv("DEVICE_LOG"));
    }
}
