/*
 * Exercises the app detail screen against the packages DevicePackages installs. It covers what the
 * screen shows, its force-stop, clear-data, start and settings actions, uninstall, disable and
 * backup. Each test begins by forcing a fresh app-list load through the splash screen. Device
 * commands are searched in the shared log from the length it had in setUp, so only commands issued
 * during that test count. The DeviceAdmins shadow is installed only for the uninstall test, where
 * it makes one package report an active admin.
 */
package net.zensaro.appmanager;

import static net.zensaro.appmanager.TestSupport.await;
import static net.zensaro.appmanager.TestSupport.deviceLog;
import static net.zensaro.appmanager.TestSupport.openDetail;
import static net.zensaro.appmanager.TestSupport.runSplash;
import static net.zensaro.appmanager.TestSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.text.format.Formatter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvitro.appkiller.KillQueueManager;
import com.ixvitro.sysinfo.appinfo.AppInfoProvider;
import com.ixvitro.sysinfo.appinfo.AppRecord;

import net.zensaro.appmanager.records.LaunchRecordManager;
import net.zensaro.appmanager.tab.AppsState;
import net.zensaro.appmanager.usage.AppInfo;
import net.zensaro.appmanager.usage.LaunchRecord;
import net.zensaro.host.DevicePackages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDevicePolicyManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppDetailActivityTest {

    /** The device's policy service: a package with an active admin component has active admins. */
    @Implements(DevicePolicyManager.class)
    public static class DeviceAdmins extends ShadowDevicePolicyManager {
        /**
         * Returns true on the first active admin whose package matches; with no active admins the
         * loop never runs and the answer is false.
         */
        @Implementation
        protected boolean packageHasActiveAdmins(String pkg) {
            for (ComponentName admin : getActiveAdmins()) {
                if (admin.getPackageName().equals(pkg)) {
                    return true;
                }
            }
            return false;
        }
    }

    private Context context;
    private long logStart;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The log's length before the test is the offset later passed to deviceLog.
        logStart = new File(System.getenv("DEVICE_LOG")).length();
        DevicePackages.install();
        AppsState state = AppsState.getInstance(context);
        // Setting needsLoad and clearing loaded makes the splash run reload the shared app state
        // instead of reusing a previous test's.
        state.needsLoad = true;
        state.loaded = false;
        runSplash();
        // Sizes arrive after the list itself, so the test waits until one package reports a
        // nonzero data size before any screen reads them.
        await(() -> state.appsByPackage.get("com.whatsapp").dataSize > 0);
    }

    @Test
    public void showsTheAppAndClosesForAMissingOrDisabledPackage() throws Exception {
        LaunchRecord record = new LaunchRecord();
        record.packageName = "com.whatsapp";
        record.launchTimes = 3;
        // 90000 ms is 1.5 minutes, the usage-time text expected below.
        record.launchLength = 90000;
        record.lastLaunchTime = System.currentTimeMillis();
        LaunchRecordManager.getInstance(context).saveLaunchRecords(Map.of(record.packageName, record));
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 2L << 30 is 2147483648 bytes; the memory line must end with a slash and that total,
        // formatted.
        memory.totalMem = 2L << 30;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);

        AppDetailActivity detail = openDetail("com.whatsapp");
        assertNotNull(((ImageView) detail.findViewById(R.id.app_icon)).getDrawable());
        assertEquals("WhatsApp", text(detail, R.id.app_name));
        assertEquals("Version 2.24.1", text(detail, R.id.app_version));
        assertEquals(Formatter.formatFileSize(context, 52428800), text(detail, R.id.app_code_size));
        assertEquals(Formatter.formatFileSize(context, 10485760), text(detail, R.id.app_data_size));
        assertEquals(Formatter.formatFileSize(context, 2097152), text(detail, R.id.app_cache_size));
        assertTrue(text(detail, R.id.tv_app_memory_info).endsWith("/" + Formatter.formatFileSize(context, 2L << 30)));
        assertEquals("3 times", text(detail, R.id.tv_app_detail_used_times));
        assertEquals("1.5 min", text(detail, R.id.tv_app_detail_used_time));
        // Either two two-digit fields joined by a slash or four digits are accepted as the install
        // time.
        assertTrue(text(detail, R.id.tv_app_detail_install_time).matches("\\d\\d/\\d\\d|\\d{4}"));

        // A package the screen can't classify gets the unknown-type text.
        assertEquals(context.getString(R.string.unknow_app_type), text(openDetail("com.oem.fmradio"), R.id.describe));

        for (String pkg : List.of("com.example.absent", "com.qualcomm.location")) {
            Intent intent = new Intent(context, AppDetailActivity.class).putExtra("EXTRA_APPINFO_PACKAGE_NAME", pkg);
            // Only create is run, because for both listed packages the activity already finishes
            // there and shows the not-found toast.
            AppDetailActivity closed = Robolectric.buildActivity(AppDetailActivity.class, intent).create().get();
            assertTrue(closed.isFinishing());
            assertEquals(context.getString(R.string.app_not_find), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void forceStopClearDataClearCacheStartAndSystemDetails() throws Exception {
        // A running process for the package is what leaves the force-stop button enabled.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo("com.whatsapp", 4321, new String[] {"com.whatsapp"});
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
        AppDetailActivity detail = openDetail("com.whatsapp");
        assertTrue(detail.findViewById(R.id.btn_app_disable).isEnabled());

        detail.findViewById(R.id.btn_app_disable).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_submit).performClick();
        // The button turns disabled once the stop has run, which is the signal to check the log;
        // the confirmation dialog must be gone by then.
        await(() -> !detail.findViewById(R.id.btn_app_disable).isEnabled());
        assertTrue(deviceLog(logStart).contains("am force-stop com.whatsapp"));
        assertFalse(detail.dialog.isShowing());

        detail.findViewById(R.id.btn_clean_data).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_submit).performClick();
        await(() -> !detail.findViewById(R.id.btn_clean_data).isEnabled());
        assertEquals(Formatter.formatFileSize(context, 0), text(detail, R.id.app_data_size));
        assertEquals(Formatter.formatFileSize(context, 0), text(detail, R.id.app_cache_size));
        // With the data cleared the cache is zero too, so the clear-cache button is disabled. The
        // package's folder under DEVICE_DATA must be empty, not removed, since list() returns null
        // for a missing folder.
        assertFalse(detail.findViewById(R.id.btn_clean_cache).isEnabled());
        assertArrayEquals(new String[0], new File(System.getenv("DEVICE_DATA"), "com.whatsapp").list());

        detail.findViewById(R.id.btn_start_app).performClick();
        Intent launched = shadowOf(detail).getNextStartedActivity();
        assertEquals("com.whatsapp.MainActivity", launched.getComponent().getClassName());
        detail.findViewById(R.id.iv_open_system_detail).performClick();
        Intent system = shadowOf(detail).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, system.getAction());
        // The settings screen is opened for this one package through its package: URI.
        assertEquals("package:com.whatsapp", system.getDataString());
    }

    @Test
    @Config(shadows = DeviceAdmins.class)
    public void uninstallIsQueuedDoneAsRootAndRecordedUnlessTheAppIsADeviceAdmin() throws Exception {
        // The DeviceAdmins shadow reads this active admin, so only this package reports having
        // active admins.
        shadowOf((DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName("com.twitter.android", "com.twitter.android.Admin"));
        AppDetailActivity admin = openDetail("com.twitter.android");
        admin.findViewById(R.id.btn_left_button).performClick();
        // Idling the main looper runs the work the click posted, after which the admin dialog is
        // on screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.app_device_admin), text(ShadowDialog.getLatestDialog(), R.id.dialog_content));
        // Nothing is queued for removal while the package is an admin.
        assertTrue(KillQueueManager.getInstance().getPendingKills().isEmpty());

        AppDetailActivity detail = openDetail("com.whatsapp");
        assertEquals(context.getString(R.string.app_detail_btn_unstall), text(detail, R.id.btn_left_button));
        detail.findViewById(R.id.btn_left_button).performClick();
        // The uninstall runs off the main thread, so the test waits for the screen to finish
        // before reading its result.
        await(detail::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals(context.getString(R.string.one_app_uninstall_completed, "WhatsApp"), ShadowToast.getTextOfLatestToast());
        assertTrue(deviceLog(logStart).contains("pm uninstall com.whatsapp"));
        List<String> history = new ArrayList<>();
        for (AppRecord record : new AppInfoProvider(context).queryUninstalledRecords()) {
            history.add(record.packageName);
        }
        // Exactly one record shows that the refused admin package was not recorded.
        assertEquals(List.of("com.whatsapp"), history);
    }

    @Test
    public void laterDisablesRunAfterAScreenLeftTheQueueOnItsResult() throws Exception {
        AppDetailActivity vendor = openDetail("com.google.android.gm");
        // This package gets a disable label on its left button instead of uninstall.
        assertEquals(context.getString(R.string.label_app_disable), text(vendor, R.id.btn_left_button));
        vendor.findViewById(R.id.btn_left_button).performClick();
        await(vendor::isFinishing);
        assertEquals(context.getString(R.string.one_app_disable_completed, "Gmail"), ShadowToast.getTextOfLatestToast());

        AppDetailActivity user = openDetail("com.twitter.android");
        user.findViewById(R.id.btn_more).performClick();
        // For the second package, disabling is reached through the more popup, whose tv_backup
        // item carries the disable label.
        TextView disable = (TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_backup);
        assertEquals(context.getString(R.string.label_disable_app), disable.getText().toString());
        disable.performClick();
        await(user::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(user).getResultCode());
        // Both commands appear back to back and in order, so the second disable ran after the
        // first screen had already finished.
        assertTrue(deviceLog(logStart).contains("pm disable com.google.android.gm\npm disable com.twitter.android\n"));
        List<String> disabled = new ArrayList<>();
        for (AppInfo app : new AppInfoProvider(context).getInstalledApps()) {
            disabled.add(app.appInfo.packageName);
        }
        // Disabled packages stay in the installed list; the list's text is the failure message.
        assertTrue(disabled.toString(), disabled.containsAll(List.of("com.google.android.gm", "com.twitter.android")));
    }

    @Test
    public void backupCopiesApkDataAndIconOrReportsTheError() throws Exception {
        AppDetailActivity detail = openDetail("com.whatsapp");
        // The tip toast comes first and the completed toast later, so the test waits for the
        // second one.
        detail.findViewById(R.id.btn_right_button).performClick();
        assertEquals(context.getString(R.string.backup_one_tip, "WhatsApp"), ShadowToast.getTextOfLatestToast());
        String done = context.getString(R.string.one_app_backup_completed, "WhatsApp");
        await(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        File backup = new File(Environment.getExternalStorageDirectory(), "uusafe/com.whatsapp241");
        assertTrue(new File(backup, "base.apk_uusafe").isFile());
        assertTrue(new File(backup, "logo.jpg").isFile());
        assertTrue(new File(backup, "com.whatsapp/files").isDirectory());

        AppDetailActivity notes = openDetail("com.example.notes");
        // Deleting the second package's apk makes its backup fail, which must show the error
        // toast.
        assertTrue(new File(notes.appInfo.appInfo.sourceDir).delete());
        notes.findViewById(R.id.btn_right_button).performClick();
        String error = context.getString(R.string.one_app_backup_error, notes.appInfo.label);
        await(() -> error.equals(ShadowToast.getTextOfLatestToast()));
    }
}
