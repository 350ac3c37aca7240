package com.app.green;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import net.zensaro.appmanager.NotificationMonitorService;
import net.zensaro.appmanager.R;
import net.zensaro.appmanager.service.DaemonService;
import net.zensaro.host.DevicePackages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GreenEngineTest {
    private static final String HOME = "com.android.launcher3";
    private Application app;
    private final List<String> device = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DevicePackages.install();
        ComponentName home = new ComponentName(HOME, HOME + ".Launcher");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(home);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(home, filter);
        running("com.whatsapp", "com.twitter.android", "com.android.phone");
    }

    @Test
    public void leavingAnAppForHomeShowsItsTipAndStopsTheFlaggedAppsWithoutTask() throws Exception {
        foreground("com.whatsapp");
        Robolectric.buildService(DaemonService.class).create();
        Thread.sleep(700);
        foreground(HOME);

        assertEquals(app.getString(R.string.green_tip_msg_first, "WhatsApp"), tipText());
        assertTrue(waitForDevice("am force-stop com.twitter.android"));
        assertFalse(device.toString(), device.contains("am force-stop com.whatsapp"));
    }

    @Test
    public void anInstalledPackageGetsTheInstallTipOrTheAutoStartTip() throws Exception {
        Robolectric.buildService(DaemonService.class).create();
        install("com.instagram.android|Instagram|300.0|300|user|");
        assertEquals(app.getString(R.string.green_install_smart_tipper_fmt, "Instagram")
                + app.getString(R.string.green_install_smart_tipper_1).replace("\"", ""), tipText());

        install("com.example.boot|Boot|1.0|1|user|boot");
        waitFor(() -> app.getString(R.string.green_auto_boot_msg, "Boot").equals(shownTip()));
    }

    @Test
    public void aPostedNotificationGetsTheNotificationTipWhenTheSettingIsOn() throws Exception {
        GreenPrefs.setNotifyTip(app, true);
        Robolectric.buildService(DaemonService.class).create();
        Notification notification = new Notification.Builder(app, "chat").build();
        Robolectric.buildService(NotificationMonitorService.class).create().get().onNotificationPosted(
                new StatusBarNotification("com.whatsapp", "com.whatsapp", 1, null, 10001, 0, notification,
                        Process.myUserHandle(), null, System.currentTimeMillis()));

        assertEquals(app.getString(R.string.green_notification_msg, "WhatsApp"), tipText());
    }

    @Test
    public void screenOffStopsTheFlaggedAppsWithoutTask() throws Exception {
        foreground("com.whatsapp");
        Robolectric.buildService(DaemonService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(waitForDevice("am force-stop com.twitter.android"));
        assertFalse(device.contains("am force-stop com.whatsapp"));
    }

    @Test
    public void theTimedRuleStopsOnlyTheSleepingAppsNotOnTop() throws Exception {
        foreground(HOME);
        GreenManager2 engine = new GreenManager2(app);
        engine.init();
        new KillRuleTask(engine).run();

        assertTrue(waitForDevice("am force-stop com.twitter.android"));
        waitFor(() -> !engine.killing);
        assertFalse("auto start or notifications blocked only: " + device, device.contains("am force-stop com.whatsapp"));
    }

    private void install(String line) throws Exception {
        String pkg = DevicePackages.install(line).packageName;
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", pkg, null)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String tipText() throws InterruptedException {
        waitFor(() -> shownTip() != null);
        return shownTip();
    }

    private static String shownTip() {
        List<View> views = WindowManagerGlobal.getInstance().getWindowViews();
        return views.isEmpty() ? null
                : ((TextView) views.get(views.size() - 1).findViewById(R.id.green_svr_widget_content)).getText().toString();
    }

    private boolean waitForDevice(String command) throws Exception {
        long deadline = System.currentTimeMillis() + 5000;
        while (!device.contains(command) && System.currentTimeMillis() < deadline) {
            device.addAll(DevicePackages.sync());
            Thread.sleep(50);
        }
        return device.contains(command);
    }

    private void foreground(String pkg) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = task.baseActivity = new ComponentName(pkg, pkg + ".MainActivity");
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        tasks.add(task);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
    }

    private void running(String... pkgs) {
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        for (int i = 0; i < pkgs.length; i++) {
            processes.add(new ActivityManager.RunningAppProcessInfo(pkgs[i], 2000 + i, new String[] {pkgs[i]}));
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
