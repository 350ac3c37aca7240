/*
 * Starts DaemonService with a registered home launcher in front, then switches the foreground
 * twice from home to WhatsApp and back. It checks that the service's LaunchRecordManager counts
 * each launch and adds to the run time. Finally the WhatsApp detail screen must show 2 uses, a run
 * time of at least 2.2 s, and a last-use time.
 */
package net.zensaro.appmanager;

import static net.zensaro.appmanager.TestSupport.addHome;
import static net.zensaro.appmanager.TestSupport.await;
import static net.zensaro.appmanager.TestSupport.foreground;
import static net.zensaro.appmanager.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import net.zensaro.appmanager.records.LaunchRecordManager;
import net.zensaro.appmanager.service.DaemonService;
import net.zensaro.appmanager.usage.LaunchRecord;
import net.zensaro.host.DevicePackages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchRecordTest {
    private static final String HOME = "com.android.launcher3";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theForegroundWatchCountsLaunchesAndRunTimeForTheDetailScreen() throws Exception {
        DevicePackages.install();
        addHome(new ComponentName(HOME, HOME + ".Launcher"));
        foreground(HOME);
        Robolectric.buildService(DaemonService.class).create();
        // Gives the service's foreground watch time to see home in front before the first switch.
        Thread.sleep(700);

        for (int launch = 1; launch <= 2; launch++) {
            // A final copy of the loop counter, so the lambda can capture it.
            int times = launch;
            foreground("com.whatsapp");
            // The record is null until the first launch is counted, hence the null check before
            // launchTimes.
            await(5000, () -> record() != null && record().launchTimes == times);
            // About 1.1 s in front per launch; two launches give the 2.2 s floor checked on the
            // detail screen.
            Thread.sleep(1100);
            // The length is read before returning home, so growth can only come from this session.
            long before = record().launchLength;
            foreground(HOME);
            await(5000, () -> record().launchLength > before);
        }

        Intent intent = new Intent(app, AppDetailActivity.class).putExtra("EXTRA_APPINFO_PACKAGE_NAME", "com.whatsapp");
        AppDetailActivity detail = Robolectric.buildActivity(AppDetailActivity.class, intent).setup().get();
        assertEquals(detail.getString(R.string.app_detail_content_used_times, 2), text(detail, R.id.tv_app_detail_used_times));
        String runTime = text(detail, R.id.tv_app_detail_used_time);
        // The run time is shown as one decimal place and an "s", e.g. "2.3 s".
        assertTrue(runTime, runTime.matches("\\d+\\.\\d s") && Float.parseFloat(runTime.split(" ")[0]) >= 2.2f);
        assertTrue(text(detail, R.id.tv_app_detail_last_use_time).matches("\\d\\d[:/]\\d\\d"));
    }

    private LaunchRecord record() {
        return LaunchRecordManager.getInstance(app).getRecord("com.whatsapp");
    }
}
