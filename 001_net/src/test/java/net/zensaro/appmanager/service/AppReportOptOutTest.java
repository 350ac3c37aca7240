/*
 * Checks that sending the installed-app report follows the experience switch on the About screen.
 * A local backend with nothing published runs for the class. The first click on the switch opts
 * out, so a report request must leave no file for this user id. The second click opts back in,
 * after which the report appears. drain waits for the report handler's queue, so each check
 * follows the work it depends on.
 */
package net.zensaro.appmanager.service;

import static net.zensaro.appmanager.TestSupport.drain;
import static net.zensaro.appmanager.TestSupport.wifiOn;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import net.zensaro.appmanager.AboutActivity;
import net.zensaro.appmanager.LockApplication;
import net.zensaro.appmanager.R;
import net.zensaro.appmanager.TestSupport.Backend;
import net.zensaro.appmanager.tab.AppsState;
import net.zensaro.appmanager.utils.AppReportUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class AppReportOptOutTest {
    private static final Backend backend = new Backend(false);

    @BeforeClass
    public static void startBackend() throws IOException {
        backend.before();
    }

    @AfterClass
    public static void stopBackend() {
        backend.after();
    }

    @Test
    public void theInstalledAppsAreReportedOnlyWhileTheUserTakesPart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        wifiOn(app);
        // The backend stores the report at base/ plus the user id, so the file's presence shows a
        // report was sent.
        File report = new File(backend.received, "base/" + AppReportUtils.getUserId(app));
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The first click must opt out, as the check after it expects no report.
        about.findViewById(R.id.iv_experience).performClick();
        AppsState.getInstance(app).reportApps();
        // Waits only for work already posted to the report handler, failing after 5 s.
        drain(LockApplication.reportHandler, 5);
        assertFalse("reported after the opt-out", report.exists());

        about.findViewById(R.id.iv_experience).performClick();
        AppsState.getInstance(app).reportApps();
        drain(LockApplication.reportHandler, 5);
        assertTrue(report.exists());
    }
}
