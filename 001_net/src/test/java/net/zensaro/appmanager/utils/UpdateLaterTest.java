package net.zensaro.appmanager.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ixvitro.sfdata.AppNameResolver;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Job: "Later" in the update dialog, and the version check, update the app-type database. */
@RunWith(RobolectricTestRunner.class)
public class UpdateLaterTest {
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
    public void laterReplacesAppTypeDatabaseWithTheCheckedDownload() throws Exception {
        AppTabActivity main = mainScreen();
        menuUpdate(main);
        await(() -> main.getString(R.string.app_detail_lable_update_title).equals(title(ShadowDialog.getLatestDialog())));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        assertAppTypeDatabaseVersion2();
    }

    @Test
    public void checkWithOnlyNewerDatabaseReplacesIt() throws Exception {
        Files.write(new File(published, "version.properties").toPath(),
                "appVersionCode=1\n".getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        AppTabActivity main = mainScreen();
        menuUpdate(main);
        await(() -> main.getString(R.string.no_need_update).equals(ShadowToast.getTextOfLatestToast()));
        assertAppTypeDatabaseVersion2();
    }

    private static void assertAppTypeDatabaseVersion2() throws InterruptedException {
        CountDownLatch queued = new CountDownLatch(1);
        LockApplication.reportHandler.post(queued::countDown);
        assertTrue(queued.await(10, TimeUnit.SECONDS));
        AppNameResolver resolver = new AppNameResolver(RuntimeEnvironment.getApplication());
        try {
            assertEquals(2, resolver.getVersion());
            assertEquals("Gmail", resolver.lookup("com.google.android.gm").describe);
        } finally {
            resolver.close();
        }
    }

    private static AppTabActivity mainScreen() throws InterruptedException {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(AppTabActivity.class, next).setup().get();
    }

    private static void menuUpdate(AppTabActivity main) {
        main.findViewById(R.id.ab_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.menuUpdate).performClick();
    }

    private static String title(Dialog d) {
        return d == null ? null : ((TextView) d.findViewById(R.id.dialog_title)).getText().toString();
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
