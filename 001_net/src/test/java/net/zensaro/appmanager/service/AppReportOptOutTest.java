package net.zensaro.appmanager.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sun.net.httpserver.HttpServer;

import net.zensaro.appmanager.AboutActivity;
import net.zensaro.appmanager.LockApplication;
import net.zensaro.appmanager.R;
import net.zensaro.appmanager.tab.AppsState;
import net.zensaro.appmanager.utils.AppReportUtils;
import net.zensaro.backend.BackendStub;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppReportOptOutTest {
    private static HttpServer backend;
    private static File received;

    @BeforeClass
    public static void startBackend() throws IOException {
        received = Files.createTempDirectory("received").toFile();
        backend = BackendStub.start(Files.createTempDirectory("published").toFile(), received, 80);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop(0);
    }

    @Test
    public void theInstalledAppsAreReportedOnlyWhileTheUserTakesPart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        wifiOn(app);
        File report = new File(received, "base/" + AppReportUtils.getUserId(app));
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.iv_experience).performClick();
        AppsState.getInstance(app).reportApps();
        drainReports();
        assertFalse("reported after the opt-out", report.exists());

        about.findViewById(R.id.iv_experience).performClick();
        AppsState.getInstance(app).reportApps();
        drainReports();
        assertTrue(report.exists());
    }

    private static void drainReports() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        LockApplication.reportHandler.post(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    private static void wifiOn(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }
}
