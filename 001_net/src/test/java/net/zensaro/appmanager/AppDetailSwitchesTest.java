/*
 * Tests the detail screen's auto-start, notification and sleep switches with the app lists emptied
 * first. Each switch click hands work to the device. The test waits for the exact command line in
 * the device log, then for the switch to be enabled again, then checks the stored state. The
 * helpers share logSeen, an offset into the log that device advances, so each wait only matches
 * commands written after the last one it saw.
 */
package net.zensaro.appmanager;

import static net.zensaro.appmanager.TestSupport.appop;
import static net.zensaro.appmanager.TestSupport.await;
import static net.zensaro.appmanager.TestSupport.deviceLog;
import static net.zensaro.appmanager.TestSupport.openDetail;
import static net.zensaro.appmanager.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.widget.CheckBox;

import com.app.green.AutoBootHelper;
import com.app.green.GreenPrefs;

import net.zensaro.appmanager.tab.AppsState;
import net.zensaro.host.DevicePackages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

/** The detail screen's switches, opened as the green overlay opens it: before the app lists are loaded. */
@RunWith(RobolectricTestRunner.class)
public class AppDetailSwitchesTest {

    /**
     * The boot receiver the tests flip; system re-enables it by its flattened name.
     */
    private static final ComponentName BOOT = new ComponentName("com.whatsapp", "com.whatsapp.BootReceiver");
    private Context context;
    private long logSeen;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        logSeen = new File(System.getenv("DEVICE_LOG")).length();
        DevicePackages.install();
        // Emptying the shared map reproduces the screen being opened before any list load.
        AppsState.getInstance(context).appsByPackage.clear();
        File appops = new File(System.getenv("APPOPS_DIR"));
        if (appops.exists()) {
            try (Stream<Path> files = Files.walk(appops.toPath())) {
                // Reverse path order puts every entry before the folder holding it, so each folder
                // is already empty when its delete runs.
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
    }

    @Test
    public void autoStartBanGoesThroughPmIsRefusedForTheStoreAndRecoveredWhenTheSystemUndidIt() throws Exception {
        AppDetailActivity detail = openDetail("com.whatsapp");
        CheckBox ban = detail.findViewById(R.id.cb_banned_start);
        assertFalse(ban.isChecked());
        // Checking the ban disables the package's boot receiver through pm.
        ban.performClick();
        device("pm disable com.whatsapp/com.whatsapp.BootReceiver");
        await(ban::isEnabled);
        settleLoader();
        assertTrue(AutoBootHelper.queryInfo(context, "com.whatsapp").hasAutoBootFlag());
        // A freshly opened screen reads the stored flag and shows the box checked.
        assertTrue(openDetail("com.whatsapp").autoStartCheck.isChecked());

        AppDetailActivity store = openDetail("com.android.vending");
        store.autoStartCheck.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The ban is refused for the store package: the box goes back to unchecked and a failure
        // toast names the app.
        assertFalse(store.autoStartCheck.isChecked());
        assertEquals(context.getString(R.string.disable_auto_boot_fail, "Play Store"), ShadowToast.getTextOfLatestToast());

        system("pm", "enable", BOOT.flattenToString());
        openDetail("com.whatsapp");
        // Reopening after the system re-enabled the receiver offers to restore the setting, and
        // submitting disables the receiver again.
        Dialog recovery = ShadowDialog.getLatestDialog();
        assertTrue(text(recovery, R.id.dialog_content).startsWith(context.getString(R.string.recovery_green_settings_message, "WhatsApp")));
        recovery.findViewById(R.id.dialog_submit).performClick();
        device("pm disable com.whatsapp/com.whatsapp.BootReceiver");
    }

    @Test
    public void notificationBlockGoesThroughAppopsWithTheListenerTipOnce() throws Exception {
        AppDetailActivity detail = openDetail("com.whatsapp");
        CheckBox block = detail.findViewById(R.id.cb_stop_notification);
        assertFalse(block.isChecked());
        block.performClick();
        await(block::isEnabled);
        assertEquals("ignore", appop("com.whatsapp"));
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.open_notification_tips_desc), text(tip, R.id.dialog_content));
        tip.findViewById(R.id.dialog_submit).performClick();
        // Submitting the tip opens the notification listener settings for a result.
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(detail).getNextStartedActivityForResult().intent.getAction());

        AppDetailActivity other = openDetail("com.example.notes");
        other.notificationCheck.performClick();
        await(other.notificationCheck::isEnabled);
        assertEquals("ignore", appop("com.example.notes"));
        // No new dialog appears for the second package, so the tip is shown only once.
        assertSame(tip, ShadowDialog.getLatestDialog());
    }

    @Test
    public void sleepAsksToTurnGreenWorkOnAndAllSetsEverySwitch() throws Exception {
        // Green work starts off so that the sleep switch has to ask first.
        GreenPrefs.setGreenWork(context, false);
        AppDetailActivity detail = openDetail("com.whatsapp");
        detail.sleepCheck.performClick();
        Dialog turnOn = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.oper_back_activity_dialog_message), text(turnOn, R.id.dialog_content));
        turnOn.findViewById(R.id.dialog_submit).performClick();
        await(detail.sleepCheck::isEnabled);
        assertTrue(GreenPrefs.isGreenWork(context));
        assertTrue(AutoBootHelper.queryInfo(context, "com.whatsapp").hasGreenFlag());

        AppDetailActivity all = openDetail("com.whatsapp");
        assertTrue(all.sleepCheck.isChecked());
        assertTrue(all.greenCheck.isChecked());
        // Clearing the green switch removes the green flag; the test waits until the switches it
        // touches are usable again.
        all.greenCheck.performClick();
        await(() -> all.sleepCheck.isEnabled() && all.notificationCheck.isEnabled());
        assertFalse(AutoBootHelper.queryInfo(context, "com.whatsapp").hasGreenFlag());
        // Setting it again sets every switch: the boot receiver is disabled, the green flag is
        // back and the appop is ignore.
        all.greenCheck.performClick();
        device("pm disable com.whatsapp/com.whatsapp.BootReceiver");
        await(() -> all.sleepCheck.isEnabled() && all.notificationCheck.isEnabled() && all.autoStartCheck.isEnabled());
        assertTrue(AutoBootHelper.queryInfo(context, "com.whatsapp").hasGreenFlag());
        assertEquals("ignore", appop("com.whatsapp"));
    }

    /** Waits for the command to reach the device. */
    private void device(String command) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        // The trailing newline makes a match end exactly at the command, so a longer line
        // beginning with it doesn't count. Polling runs every 20 ms for up to 10 s.
        while (!deviceLog(logSeen).contains(command + "\n")) {
            assertTrue("no " + command, System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
        // Moves logSeen past all the text seen so far, so later waits ignore it.
        logSeen += deviceLog(logSeen).length();
    }

    /** The system changes the device through its own program; the app hears of it as on a phone. */
    private void system(String... command) throws Exception {
        // waitFor blocks until the program exits, and a nonzero exit status fails the test.
        assertEquals(0, new ProcessBuilder(command).start().waitFor());
        settleLoader();
    }

    /** Lets the app take in the package broadcasts the device sent: the receiver, then its loader thread. */
    private void settleLoader() {
        shadowOf(Looper.getMainLooper()).idle();
        // The main looper goes first so that whatever the receiver posts is queued before the
        // loader looper is idled.
        shadowOf(AppsState.getInstance(context).loaderHandler.getLooper()).idle();
    }
}
