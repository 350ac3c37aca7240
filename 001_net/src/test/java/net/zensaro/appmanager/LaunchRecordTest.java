package net.zensaro.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.TextView;

import net.zensaro.appmanager.records.LaunchRecordManager;
import net.zensaro.appmanager.service.DaemonService;
import net.zensaro.appmanager.usage.LaunchRecord;
import net.zensaro.host.DevicePackages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LaunchRecordTest {
    private static final String HOME = "com.android.launcher3";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theForegroundWatchCountsLaunchesAndRunTimeForTheDetailScreen() throws Exception {
        DevicePackages.install();
        ComponentName home = new ComponentName(HOME, HOME + ".Launcher");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(home);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(home, filter);
        foreground(HOME);
        Robolectric.buildService(DaemonService.class).create();
        Thread.sleep(700);

        for (int launch = 1; launch <= 2; launch++) {
            int times = launch;
            foreground("com.whatsapp");
            waitFor(() -> record() != null && record().launchTimes == times);
            Thread.sleep(1100);
            long before = record().launchLength;
            foreground(HOME);
            waitFor(() -> record().launchLength > before);
        }

        Intent intent = new Intent(app, AppDetailActivity.class).putExtra("EXTRA_APPINFO_PACKAGE_NAME", "com.whatsapp");
        AppDetailActivity detail = Robolectric.buildActivity(AppDetailActivity.class, intent).setup().get();
        assertEquals(detail.getString(R.string.app_detail_content_used_times, 2), text(detail, R.id.tv_app_detail_used_times));
        String runTime = text(detail, R.id.tv_app_detail_used_time);
        assertTrue(runTime, runTime.matches("\\d+\\.\\d s") && Float.parseFloat(runTime.split(" ")[0]) >= 2.2f);
        assertTrue(text(detail, R.id.tv_app_detail_last_use_time).matches("\\d\\d[:/]\\d\\d"));
    }

    private LaunchRecord record() {
        return LaunchRecordManager.getInstance(app).getRecord("com.whatsapp");
    }

    private static String text(AppDetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    private void foreground(String pkg) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = task.baseActivity = new ComponentName(pkg, pkg + ".MainActivity");
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        tasks.add(task);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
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
