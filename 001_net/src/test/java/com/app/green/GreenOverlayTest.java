/*
 * Exercises the buttons and the dismissal paths of the tip that the engine adds to the window
 * manager. Each test starts a GreenEngine and calls one entry point: checkAndClear for leaving an
 * app, checkPackage for an install or processPackage for a notification. It then takes the newest
 * window as the tip and clicks it or sends keys to it. Afterwards it checks toasts, started
 * activities, device commands, stored flags and app-ops. Helpers idle the main looper after clicks
 * and poll for up to five seconds.
 */
package com.app.green;

import static net.zensaro.appmanager.TestSupport.addHome;
import static net.zensaro.appmanager.TestSupport.appop;
import static net.zensaro.appmanager.TestSupport.await;
import static net.zensaro.appmanager.TestSupport.deviceDid;
import static net.zensaro.appmanager.TestSupport.setStatic;
import static net.zensaro.appmanager.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;

import net.zensaro.appmanager.AppDetailActivity;
import net.zensaro.appmanager.R;
import net.zensaro.appmanager.tab.AppsState;
import net.zensaro.appmanager.usage.AppInfo;
import net.zensaro.host.DevicePackages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GreenOverlayTest {
    private static final String HOME = "com.android.launcher3";
    private Application app;
    private GreenEngine engine;
    /**
     * Handed to deviceDid to check which pm and force-stop commands were run.
     */
    private final List<String> device = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DevicePackages.install();
        addHome(new ComponentName(HOME, HOME + ".Launcher"));
        for (String pkg : new String[] {"com.whatsapp", "com.tencent.mm"}) {
            // Deletes any POST_NOTIFICATION file left under APPOPS_DIR for the two apps used
            // below, so app-op state from one test does not carry into the next.
            new File(System.getenv("APPOPS_DIR"), pkg + "/POST_NOTIFICATION").delete();
        }
        engine = new GreenEngine(app);
        engine.init();
    }

    @Test
    public void okOnTheFirstTipOpensTheDetailScreen() throws Exception {
        View tip = leaveForHome("com.whatsapp");
        // With GreenUiTryed not set, OK on the tip opens the app's detail screen instead of
        // stopping the app.
        click(tip, R.id.green_svr_widget_btn_ok);

        Intent detail = startedActivity(AppDetailActivity.class);
        assertEquals("com.whatsapp", detail.getStringExtra("EXTRA_APPINFO_PACKAGE_NAME"));
        // The tip must also leave the window manager once the activity has started.
        waitGone(tip);
    }

    @Test
    public void okOnALaterTipPutsTheAppToSleepAndStopsIt() throws Exception {
        // Marking the UI as tried switches the tip to the normal message, and OK then stops the
        // app directly.
        GreenPrefs.setGreenUiTryed(app, true);
        View tip = leaveForHome("com.whatsapp");
        assertEquals(app.getString(R.string.green_tip_msg_normal, "WhatsApp"), text(tip, R.id.green_svr_widget_content));
        click(tip, R.id.green_svr_widget_btn_ok);

        // The done toast marks the end of the work; only after it are the force-stop command and
        // stored flag 1 checked.
        await(5000, () -> app.getString(R.string.green_done).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(deviceDid(device, "am force-stop com.whatsapp"));
        assertTrue(new GreenManager(app).isFlagSet("com.whatsapp", 1));
    }

    @Test
    public void okOnTheAutoStartTipBansTheBootReceiverRefreshesItsEntryAndDontRemindTurnsTheTipOff() throws Exception {
        // Clearing the AppsState instance field gives this test a fresh main list that has never
        // seen the boot package.
        setStatic(AppsState.class, "instance", null);
        AppsState mainList = AppsState.getInstance(app);
        // The package is added to the fake device without any broadcast, and checkPackage is
        // called directly instead.
        DevicePackages.install("com.example.boot|Boot|1.0|1|user|boot");
        engine.checkPackage("com.example.boot");
        View tip = overlay();
        assertEquals(app.getString(R.string.green_auto_boot_msg, "Boot"), text(tip, R.id.green_svr_widget_content));
        // Ticking the checkbox before OK is what turns the auto-start tip setting off, as the
        // later assert shows.
        click(tip, R.id.green_svr_widget_checked);
        click(tip, R.id.green_svr_widget_btn_ok);

        await(5000, () -> app.getString(R.string.green_auto_boot_done).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(deviceDid(device, "pm disable com.example.boot/com.example.boot.BootReceiver"));
        // The receiver must be disabled both by the pm command and in the package manager's own
        // component state.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(
                new ComponentName("com.example.boot", "com.example.boot" + DevicePackages.BOOT_RECEIVER)));
        assertFalse(GreenPrefs.isAutoStartTip(app));
        // The main list must pick up the banned package after the change.
        await(5000, () -> mainList.mainApps.stream().anyMatch(a -> ((AppInfo) a).appInfo.packageName.equals("com.example.boot")));
    }

    @Test
    public void okOnTheNotificationTipBlocksTheAppsNotifications() throws Exception {
        GreenPrefs.setNotifyTip(app, true);
        engine.processPackage("com.whatsapp");
        View tip = overlay();
        assertEquals(app.getString(R.string.green_notification_msg, "WhatsApp"), text(tip, R.id.green_svr_widget_content));
        click(tip, R.id.green_svr_widget_btn_ok);

        await(5000, () -> app.getString(R.string.green_notification_done).equals(ShadowToast.getTextOfLatestToast()));
        // appop reads back the mode that was set, here ignore for blocked notifications.
        assertEquals("ignore", appop("com.whatsapp"));
    }

    @Test
    public void theInstallTipReappliesTheStoredSettingsOrCancelUndoesThem() throws Exception {
        DevicePackages.install("com.tencent.mm|WeChat|8.0|80|user|boot");
        engine.checkPackage("com.tencent.mm");
        View tip = overlay();
        assertTrue(text(tip, R.id.green_svr_widget_content).startsWith(
                app.getString(R.string.green_install_smart_tipper_fmt, "WeChat")));
        // OK on the install tip is expected to ban WeChat's boot receiver and set its
        // notifications to ignore, as the asserts below check.
        click(tip, R.id.green_svr_widget_btn_ok);
        await(5000, () -> app.getString(R.string.btn_recove_done).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(deviceDid(device, "pm disable com.tencent.mm/com.tencent.mm.BootReceiver"));
        assertEquals("ignore", appop("com.tencent.mm"));
        waitGone(tip);

        // A second install tip for the same package tests cancel. Cancel sets allow, enables the
        // receiver again and clears the mask flag.
        engine.checkPackage("com.tencent.mm");
        click(overlay(), R.id.green_svr_widget_btn_cancel);
        await(5000, () -> "allow".equals(appop("com.tencent.mm")));
        assertTrue(deviceDid(device, "pm enable com.tencent.mm/com.tencent.mm.BootReceiver"));
        assertFalse(new GreenManager(app).getApp("com.tencent.mm").hasMaskFlag());
    }

    @Test
    public void backTwiceHomeACallOrTheEmptyActivitysFinishDismissTheTip() throws Exception {
        GreenPrefs.setGreenUiTryed(app, true);
        View tip = leaveForHome("com.whatsapp");
        key(tip, KeyEvent.KEYCODE_BACK);
        key(tip, KeyEvent.KEYCODE_BACK);
        waitGone(tip);

        // A tip for another app is dismissed with the home key.
        key(leaveForHome("com.example.notes"), KeyEvent.KEYCODE_HOME);
        waitGone(tip);

        // The game is installed so that leaving it shows a tip, which a ringing call must then
        // close.
        DevicePackages.install("com.example.game|Game|1.0|1|user|");
        leaveForHome("com.example.game");
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        waitGone(tip);
        // The call state returns to idle so the next tip is not closed by the call.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);

        leaveForHome("com.android.chrome");
        // The empty activity is built from the intent that started it, and its back press must
        // close the tip.
        Robolectric.buildActivity(GreenEmptyActivity.class, startedActivity(GreenEmptyActivity.class)).setup().get()
                .onBackPressed();
        waitGone(tip);
    }

    private View leaveForHome(String pkg) throws Exception {
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        processes.add(new ActivityManager.RunningAppProcessInfo(pkg, 2000, new String[] {pkg}));
        // Only the app being left and the phone process are listed as running before the switch.
        processes.add(new ActivityManager.RunningAppProcessInfo("com.android.phone", 2001, new String[] {"com.android.phone"}));
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
        // Reports a move from pkg to the home package directly, then returns the newest window as
        // the tip.
        engine.checkAndClear(pkg, HOME);
        return overlay();
    }

    private Intent startedActivity(Class<?> activity) {
        Intent intent;
        // Drains the started intents in order and returns the first one for the class; any intents
        // before it are consumed and no longer available to later calls.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent().getClassName().equals(activity.getName())) {
                return intent;
            }
        }
        throw new AssertionError(activity + " not started");
    }

    /**
     * The key goes to the tip's first child as an ACTION_UP only, with no down event before it.
     */
    private static void key(View tip, int keyCode) {
        ((ViewGroup) tip).getChildAt(0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    private static void click(View tip, int id) {
        tip.findViewById(id).performClick();
        // Idling runs any work the click posted to the main looper before the test continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View overlay() throws InterruptedException {
        // Once any window exists within five seconds, the newest one is taken as the tip.
        await(5000, () -> !WindowManagerGlobal.getInstance().getWindowViews().isEmpty());
        List<View> views = WindowManagerGlobal.getInstance().getWindowViews();
        return views.get(views.size() - 1);
    }

    private static void waitGone(View tip) throws InterruptedException {
        // Advancing the main looper by half a second lets delayed posts run before polling for the
        // view's removal.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        await(5000, () -> !WindowManagerGlobal.getInstance().getWindowViews().contains(tip));
    }
}
