/*
 * Drives the engine through the daemon service, a screen-off broadcast, the notification listener
 * and the timed rule. It checks the tip text and the force-stop commands that result. Each test
 * starts with the fake package set, a launcher registered as home and three running processes. A
 * tip is read from the last window in WindowManagerGlobal, after waiting up to five seconds for
 * one to appear.
 */
package com.app.green;

import static net.zensaro.appmanager.TestSupport.addHome;
import static net.zensaro.appmanager.TestSupport.await;
import static net.zensaro.appmanager.TestSupport.deviceDid;
import static net.zensaro.appmanager.TestSupport.foreground;
import static net.zensaro.appmanager.TestSupport.phoneSends;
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

@RunWith(RobolectricTestRunner.class)
public class GreenEngineTest {
    private static final String HOME = "com.android.launcher3";
    private Application app;
    /**
     * Handed to deviceDid and searched directly for force-stop commands after the engine has run.
     */
    private final List<String> device = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DevicePackages.install();
        addHome(new ComponentName(HOME, HOME + ".Launcher"));
        // WhatsApp, Twitter and the phone process are listed as running with pids 2000, 2001 and
        // 2002.
        running("com.whatsapp", "com.twitter.android", "com.android.phone");
    }

    @Test
    public void leavingAnAppForHomeShowsItsTipAndStopsTheFlaggedAppsWithoutTask() throws Exception {
        foreground("com.whatsapp");
        Robolectric.buildService(DaemonService.class).create();
        // Gives the service time to see WhatsApp on top before home takes over.
        Thread.sleep(700);
        foreground(HOME);

        assertEquals(app.getString(R.string.green_tip_msg_first, "WhatsApp"), tipText());
        assertTrue(deviceDid(device, "am force-stop com.twitter.android"));
        // WhatsApp was just left but must not be force-stopped. If it was, the assertion message
        // prints the whole device list.
        assertFalse(device.toString(), device.contains("am force-stop com.whatsapp"));
    }

    @Test
    public void anInstalledPackageGetsTheInstallTipOrTheAutoStartTip() throws Exception {
        Robolectric.buildService(DaemonService.class).create();
        // The pipe-separated fields read as package, label, version name, version code and user,
        // followed by a last field. That field is boot for the package with a boot receiver and
        // empty otherwise.
        install("com.instagram.android|Instagram|300.0|300|user|");
        // The expected install tip is the format string followed by the second string with its
        // double quotes removed.
        assertEquals(app.getString(R.string.green_install_smart_tipper_fmt, "Instagram")
                + app.getString(R.string.green_install_smart_tipper_1).replace("\"", ""), tipText());

        install("com.example.boot|Boot|1.0|1|user|boot");
        // Waits until the newest tip shows the auto-start message, instead of taking whichever tip
        // appears first.
        await(5000, () -> app.getString(R.string.green_auto_boot_msg, "Boot").equals(shownTip()));
    }

    @Test
    public void aPostedNotificationGetsTheNotificationTipWhenTheSettingIsOn() throws Exception {
        GreenPrefs.setNotifyTip(app, true);
        Robolectric.buildService(DaemonService.class).create();
        Notification notification = new Notification.Builder(app, "chat").build();
        // The listener service is created directly and given a StatusBarNotification for WhatsApp
        // with id 1, uid 10001 and the current time.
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
        // Idling the main looper delivers the screen-off broadcast to the service before the
        // asserts run.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(deviceDid(device, "am force-stop com.twitter.android"));
        assertFalse(device.contains("am force-stop com.whatsapp"));
    }

    @Test
    public void theTimedRuleStopsOnlyTheSleepingAppsNotOnTop() throws Exception {
        foreground(HOME);
        GreenEngine engine = new GreenEngine(app);
        engine.init();
        // Runs the timed rule once on the test thread, against an engine started without the
        // daemon service.
        new KillRuleTask(engine).run();

        assertTrue(deviceDid(device, "am force-stop com.twitter.android"));
        // Waits for the engine's killing flag to clear, so that every stop has finished before
        // WhatsApp's absence is checked.
        await(5000, () -> !engine.killing);
        assertFalse("auto start or notifications blocked only: " + device, device.contains("am force-stop com.whatsapp"));
    }

    private void install(String line) throws Exception {
        String pkg = DevicePackages.install(line).packageName;
        phoneSends(Intent.ACTION_PACKAGE_ADDED, pkg);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String tipText() throws InterruptedException {
        // Polls for up to 5000 ms until any window exists, then reads the newest one.
        await(5000, () -> shownTip() != null);
        return shownTip();
    }

    private static String shownTip() {
        List<View> views = WindowManagerGlobal.getInstance().getWindowViews();
        return views.isEmpty() ? null
                : ((TextView) views.get(views.size() - 1).findViewById(R.id.green_svr_widget_content)).getText().toString();
    }

    private void running(String... pkgs) {
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        for (int i = 0; i < pkgs.length; i++) {
            // Each package gets a process of the same name with pid 2000 plus its index. The list
            // becomes the shadow activity manager's running processes.
            processes.add(new ActivityManager.RunningAppProcessInfo(pkgs[i], 2000 + i, new String[] {pkgs[i]}));
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
    }
}
