package net.zensaro.appmanager.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import net.zensaro.appmanager.LockApplication;
import net.zensaro.appmanager.R;
import net.zensaro.appmanager.SplashActivity;
import net.zensaro.appmanager.tab.AppTabActivity;
import net.zensaro.backend.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Job: the version check every three days at start, its notification and the dialog it opens. */
@RunWith(RobolectricTestRunner.class)
public class UpdateAtStartTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File published;
    private HttpServer server;

    @Before
    public void startBackend() throws IOException {
        published = tmp.newFolder("published");
        for (File f : new File("../stubs/backend/published").listFiles()) {
            Files.copy(f.toPath(), new File(published, f.getName()).toPath());
        }
        server = BackendStub.start(published, tmp.newFolder("received"), 80);
    }

    @After
    public void stopBackend() {
        server.stop(0);
    }

    @Test
    public void checkAtStartAfterThreeDaysNotifiesAndTapOpensDialog() throws Exception {
        PrefsManager.getInstance(RuntimeEnvironment.getApplication())
                .putLong("NEXT_CHECK_UPGRADE", System.currentTimeMillis() - 259200000L - 60000L);
        AppTabActivity main = mainScreen();
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(nm).getAllNotifications().size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(main.getString(R.string.app_detail_lable_upgrade_tittle), shadowOf(n).getContentTitle());

        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        Robolectric.buildActivity(AppTabActivity.class, tap).setup();
        assertEquals(main.getString(R.string.app_detail_lable_update_title), title(ShadowDialog.getLatestDialog()));
        assertEquals("1.1\r\nFaster app lists and a fixed recycle bin.", content(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void noCheckWithinThreeDays() throws Exception {
        PrefsManager.getInstance(RuntimeEnvironment.getApplication())
                .putLong("NEXT_CHECK_UPGRADE", System.currentTimeMillis() - 172800000L);
        AppTabActivity main = mainScreen();
        CountDownLatch queued = new CountDownLatch(1);
        LockApplication.reportHandler.post(queued::countDown);
        assertTrue(queued.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }

    private static AppTabActivity mainScreen() throws InterruptedException {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(AppTabActivity.class, next).setup().get();
    }

    private static String title(Dialog d) {
        return d == null ? null : ((TextView) d.findViewById(R.id.dialog_title)).getText().toString();
    }

    private static String content(Dialog d) {
        return ((TextView) d.findViewById(R.id.dialog_content)).getText().toString();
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
