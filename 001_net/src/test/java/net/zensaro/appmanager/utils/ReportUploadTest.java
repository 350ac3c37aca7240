/*
 * Exercises the reports and uploads the app sends, judged by the files a shared Backend writes
 * under its received directory. The Backend lives for the whole class because the application
 * start already reports. Each test first drains LockApplication.reportHandler so those start
 * reports are done before it acts. Most tests switch Wi-Fi on, trigger one upload path and poll
 * with await until a local file or flag changes. They then read the matching received file, such
 * as phonedevice.txt, crash/, operate/<user id> or base/<user id>.
 */
package net.zensaro.appmanager.utils;

import static net.zensaro.appmanager.TestSupport.await;
import static net.zensaro.appmanager.TestSupport.drain;
import static net.zensaro.appmanager.TestSupport.setStatic;
import static net.zensaro.appmanager.TestSupport.wifiOn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import net.zensaro.appmanager.LockApplication;
import net.zensaro.appmanager.SplashActivity;
import net.zensaro.appmanager.TestSupport.Backend;
import net.zensaro.appmanager.prefs.ConfigStore;
import net.zensaro.appmanager.service.UploadService;
import net.zensaro.appmanager.tab.AppsState;
import net.zensaro.appmanager.tracking.TrackingCodes;
import net.zensaro.host.DevicePackages;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Jobs: the reports and uploads, read from what the backend stand-in received. */
@RunWith(RobolectricTestRunner.class)
public class ReportUploadTest {
    /**
     * Static and started once in startBackend, so the same Backend is already running when the
     * application starts and serves every test.
     */
    private static final Backend backend = new Backend(true);

    // Started before the application, whose start sends the phone-info report.
    @BeforeClass
    public static void startBackend() throws IOException {
        backend.before();
    }

    @AfterClass
    public static void stopBackend() {
        backend.after();
    }

    // The start's own reports ask for the user id first.
    @Before
    public void startReportsDone() throws InterruptedException {
        drain(LockApplication.reportHandler, 10);
    }

    @Test
    public void phoneInfoIsReportedOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File phones = new File(backend.received, "phonedevice.txt");
        // The REPORT_PHONE preference turns true once the report is through. The first line must
        // carry the user id, package, version name 1.0, version code 1, channel 2 and isRoot 0.
        await(() -> PrefsManager.getInstance(app).getBoolean("REPORT_PHONE", false));
        List<String> lines = Files.readAllLines(phones.toPath());
        assertTrue(lines.get(0).startsWith("phoneId=" + AppReportUtils.getUserId(app)
                + "&appPkgName=net.zensaro.appmanager&appVersionName=1.0&appVersionCode=1&"));
        assertTrue(lines.get(0).contains("&channel=2&isRoot=0&"));

        // A second report while the flag is set must add nothing to phonedevice.txt.
        AppReportUtils.reportPhoneInfo(app);
        drain(LockApplication.reportHandler, 10);
        assertEquals(lines, Files.readAllLines(phones.toPath()));

        // With the flag cleared, reportPhoneInfo is expected to report again and set the flag back
        // to true.
        PrefsManager.getInstance(app).putBoolean("REPORT_PHONE", false);
        backend.askAgain(1);
        AppReportUtils.reportPhoneInfo(app);
        await(() -> PrefsManager.getInstance(app).getBoolean("REPORT_PHONE", false));
    }

    @Test
    public void actionLogIsUploadedOnWifi() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File log = new File(AppReportUtils.getActionAppsPath(app));
        // The log file holds one JSON action entry. The upload must delete the file, and the same
        // entry must appear in the operate log the Backend received.
        Files.write(log.toPath(), "[{\"action\":\"uninstall\",\"appPkgName\":\"com.example.notes\"}]".getBytes(StandardCharsets.UTF_8));
        wifiOn(app);
        AppReportUtils.uploadActionLogs(app);
        // Advances the main looper's clock by two seconds, so work posted with a delay up to that
        // long runs before the wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await(() -> !log.exists());
        assertTrue(operateLog(app).contains("{\"action\":\"uninstall\",\"appPkgName\":\"com.example.notes\"}"));
    }

    @Test
    public void crashLogsAreUploadedOnWifi() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        crash("first crash");
        // Sleeping past one second puts the two crashes in different seconds, and both messages
        // must still reach the upload.
        Thread.sleep(1100);
        crash("second crash");
        wifiOn(app);
        AppReportUtils.uploadCrashLogs(app);
        // getLogFiles returning null marks the local crash logs as gone after the upload.
        await(() -> CrashHandler.getInstance().getLogFiles() == null);

        // Both crashes arrive in one upload: one directory under crash, whose files directory
        // holds a zip ending in _crash.zip with crash_ entries carrying both messages.
        File[] uploads = new File(backend.received, "crash").listFiles();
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
        // With the last upload time set to now, the first event is only recorded. The wait makes
        // sure it is in recordFile before the clock is moved back.
        ConfigStore.getInstance(app).setLastUploadTime(System.currentTimeMillis());
        recorder.recordEventByName(TrackingCodes.eventCode170001);
        await(() -> recorder.recordFile.length() > 0);
        // Moving the last upload to 24 hours plus one minute ago (86400000 + 60000 ms) makes the
        // next recorded event start UploadService.
        ConfigStore.getInstance(app).setLastUploadTime(System.currentTimeMillis() - 86400000L - 60000L);
        recorder.recordEventByName(TrackingCodes.eventCode170002);

        Intent start = awaitStartedService(app);
        backend.askAgain(1);
        long before = System.currentTimeMillis();
        // The service is built from the captured intent and its handleIntent runs synchronously.
        // The assertions after it therefore see the finished upload: upload file gone, last upload
        // time renewed, and the earlier event in the operate log.
        Robolectric.buildIntentService(UploadService.class, start).create().handleIntent();
        assertFalse(recorder.getUploadFile().exists());
        assertTrue(ConfigStore.getInstance(app).getLastUploadTime() >= before);
        assertTrue(operateLog(app).contains("\"name\":\"" + TrackingCodes.eventCode170001 + "\""));
    }

    @Test
    public void installedAppsAreReportedOnWifiOnceLoaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing the AppsState singleton makes the splash load the apps afresh from the packages
        // installed next.
        setStatic(AppsState.class, "instance", null);
        DevicePackages.install();
        wifiOn(app);
        Robolectric.buildActivity(SplashActivity.class).setup();
        File report = new File(backend.received, "base/" + AppReportUtils.getUserId(app));
        // The report at base/<user id> must exist and the local base apps file must be deleted
        // before the JSON is read.
        await(() -> report.exists() && !new File(AppReportUtils.getBaseAppsPath(app)).exists());

        JSONArray apps = new JSONArray(new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8));
        List<String> reported = new ArrayList<>();
        for (int i = 0; i < apps.length(); i++) {
            JSONObject a = apps.getJSONObject(i);
            // Each entry is flattened to "package name version", so one contains check covers all
            // three fields. The last assertion checks that the location package is left out.
            reported.add(a.getString("appPkgName") + " " + a.getString("appName") + " " + a.getString("appVersionName"));
        }
        assertTrue(reported.toString(), reported.contains("com.whatsapp WhatsApp 2.24.1"));
        assertTrue(reported.toString(), reported.contains("com.oem.fmradio FM Radio 3.1"));
        assertFalse(reported.toString(), reported.toString().contains("com.qualcomm.location"));
    }

    /**
     * The thread dies of an uncaught exception, which the JVM hands to the uncaught-exception
     * handler on that thread before it ends, so join returns only after the crash has been
     * handled.
     */
    private static void crash(String message) throws InterruptedException {
        Thread t = new Thread(() -> {
            throw new IllegalStateException(message);
        });
        t.start();
        t.join();
    }

    /**
     * Reads, as UTF-8 text, the operate log the Backend received for this device's user id.
     */
    private static String operateLog(Context context) throws IOException {
        return new String(Files.readAllBytes(new File(backend.received, "operate/" + AppReportUtils.getUserId(context)).toPath()),
                StandardCharsets.UTF_8);
    }

    /**
     * Each poll drains every started-service intent and keeps an UploadService one. The
     * one-element array carries the result out of the lambda, which cannot assign a local
     * variable.
     */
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
}
