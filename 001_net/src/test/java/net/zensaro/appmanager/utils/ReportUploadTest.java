package net.zensaro.appmanager.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import net.zensaro.appmanager.LockApplication;
import net.zensaro.appmanager.SplashActivity;
import net.zensaro.appmanager.prefs.ConfigStore;
import net.zensaro.appmanager.service.UploadService;
import net.zensaro.appmanager.tab.AppsState;
import net.zensaro.appmanager.tracking.TrackingCodes;
import net.zensaro.backend.BackendStub;
import net.zensaro.host.DevicePackages;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Jobs: the reports and uploads, read from what the backend stand-in received. */
@RunWith(RobolectricTestRunner.class)
public class ReportUploadTest {
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    private static File received;
    private static HttpServer server;

    // Started before the application, whose start sends the phone-info report.
    @BeforeClass
    public static void startBackend() throws IOException {
        received = tmp.newFolder("received");
        server = BackendStub.start(new File("../stubs/backend/published"), received, 80);
    }

    @AfterClass
    public static void stopBackend() {
        server.stop(0);
    }

    // The start's own reports ask for the user id first.
    @Before
    public void startReportsDone() throws InterruptedException {
        drainReportThread();
    }

    @Test
    public void phoneInfoIsReportedOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File phones = new File(received, "phonedevice.txt");
        await(() -> PrefsManager.getInstance(app).getBoolean("REPORT_PHONE", false));
        List<String> lines = Files.readAllLines(phones.toPath());
        assertTrue(lines.get(0).startsWith("phoneId=" + AppReportUtils.getUserId(app)
                + "&appPkgName=net.zensaro.appmanager&appVersionName=1.0&appVersionCode=1&"));
        assertTrue(lines.get(0).contains("&channel=2&isRoot=0&"));

        AppReportUtils.reportPhoneInfo(app);
        drainReportThread();
        assertEquals(lines, Files.readAllLines(phones.toPath()));
    }

    @Test
    public void actionLogIsUploadedOnWifi() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File log = new File(AppReportUtils.getActionAppsPath(app));
        Files.write(log.toPath(), "[{\"action\":\"uninstall\",\"appPkgName\":\"com.example.notes\"}]".getBytes(StandardCharsets.UTF_8));
        wifiOn(app);
        AppReportUtils.uploadActionLogs(app);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await(() -> !log.exists());
        assertTrue(operateLog(app).contains("{\"action\":\"uninstall\",\"appPkgName\":\"com.example.notes\"}"));
    }

    @Test
    public void crashLogsAreUploadedOnWifi() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        crash("first crash");
        Thread.sleep(1100);
        crash("second crash");
        wifiOn(app);
        AppReportUtils.uploadCrashLogs(app);
        await(() -> CrashHandler.getInstance().getLogFiles() == null);

        File[] uploads = new File(received, "crash").listFiles();
        assertEquals(1, uploads.length);
        File[] zips = new File(uploads[0], "files").listFiles();
        assertTrue(zips[0].getName().endsWith("_crash.zip"));
        StringBuilder logs = new StringBuilder();
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(zips[0].toPath()))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                assertTrue(e.getName().startsWith("crash_"));
                logs.append(new String(zip.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        assertTrue(logs.toString().contains("first crash"));
        assertTrue(logs.toString().contains("second crash"));
    }

    @Test
    public void eventsOfThePastDayAreUploadedByUploadService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        wifiOn(app);
        EventRecorder recorder = EventRecorder.getInstance(app);
        ConfigStore.getInstance(app).setLastUploadTime(System.currentTimeMillis());
        recorder.recordEventByName(TrackingCodes.eventCode170001);
        await(() -> recorder.recordFile.length() > 0);
        ConfigStore.getInstance(app).setLastUploadTime(System.currentTimeMillis() - 86400000L - 60000L);
        recorder.recordEventByName(TrackingCodes.eventCode170002);

        Intent start = awaitStartedService(app);
        long before = System.currentTimeMillis();
        Robolectric.buildIntentService(UploadService.class, start).create().handleIntent();
        assertFalse(recorder.getUploadFile().exists());
        assertTrue(ConfigStore.getInstance(app).getLastUploadTime() >= before);
        assertTrue(operateLog(app).contains("\"name\":\"" + TrackingCodes.eventCode170001 + "\""));
    }

    @Test
    public void installedAppsAreReportedOnWifiOnceLoaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Field state = AppsState.class.getDeclaredField("instance");
        state.setAccessible(true);
        state.set(null, null);
        DevicePackages.install();
        wifiOn(app);
        Robolectric.buildActivity(SplashActivity.class).setup();
        File report = new File(received, "base/" + AppReportUtils.getUserId(app));
        await(() -> report.exists() && !new File(AppReportUtils.getBaseAppsPath(app)).exists());

        JSONArray apps = new JSONArray(new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8));
        List<String> reported = new ArrayList<>();
        for (int i = 0; i < apps.length(); i++) {
            JSONObject a = apps.getJSONObject(i);
            reported.add(a.getString("appPkgName") + " " + a.getString("appName") + " " + a.getString("appVersionName"));
        }
        assertTrue(reported.toString(), reported.contains("com.whatsapp WhatsApp 2.24.1"));
        assertTrue(reported.toString(), reported.contains("com.oem.fmradio FM Radio 3.1"));
        assertFalse(reported.toString(), reported.toString().contains("com.qualcomm.location"));
    }

    private static void crash(String message) throws InterruptedException {
        Thread t = new Thread(() -> {
            throw new IllegalStateException(message);
        });
        t.start();
        t.join();
    }

    private static void wifiOn(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static String operateLog(Context context) throws IOException {
        return new String(Files.readAllBytes(new File(received, "operate/" + AppReportUtils.getUserId(context)).toPath()),
                StandardCharsets.UTF_8);
    }

    private static Intent awaitStartedService(Application app) throws InterruptedException {
        Intent[] found = new Intent[1];
        await(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                if (i.getComponent().getClassName().equals(UploadService.class.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static void drainReportThread() throws InterruptedException {
        CountDownLatch queued = new CountDownLatch(1);
        LockApplication.reportHandler.post(queued::countDown);
        assertTrue(queued.await(10, TimeUnit.SECONDS));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
