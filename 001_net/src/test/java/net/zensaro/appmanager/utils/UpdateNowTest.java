package net.zensaro.appmanager.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import net.zensaro.appmanager.R;
import net.zensaro.appmanager.SplashActivity;
import net.zensaro.appmanager.download.DownloadManager;
import net.zensaro.appmanager.tab.AppTabActivity;
import net.zensaro.appmanager.tab.AppsState;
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
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** Job: "Update now" in the update dialog. */
@RunWith(RobolectricTestRunner.class)
public class UpdateNowTest {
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

    @Before
    public void resetAppState() throws Exception {
        // These keep the context and channel of the test before.
        setStatic(AppsState.class, "instance", null);
        setStatic(DownloadManager.class, "instance", null);
        setStatic(AppReportUtils.class, "channel", "");
    }

    @After
    public void stopBackend() {
        server.stop(0);
    }

    @Test
    public void updateNowWithSelfUpdateChannelDownloadsCheckedApkAndOpensInstaller() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        updateDialog(mainScreen()).findViewById(R.id.dialog_submit).performClick();
        Intent install = awaitStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals("UU.apk", apk.getName());
        assertArrayEquals(Files.readAllBytes(new File(published, "appmanager-1.1.apk").toPath()), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void apkNotMatchingItsMd5IsDeletedAndNotInstalled() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Dialog dialog = updateDialog(mainScreen());
        Files.write(new File(published, "appmanager-1.1.apk").toPath(), "changed".getBytes(StandardCharsets.UTF_8));
        dialog.findViewById(R.id.dialog_submit).performClick();
        assertEquals(1, DownloadManager.tasks.size());
        await(() -> DownloadManager.tasks.isEmpty());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(new File(AppUtil.getExternalDirPath(RuntimeEnvironment.getApplication(), "uu"), "UU.apk").exists());
    }

    @Test
    public void updateNowWithAnotherChannelOpensMarketPage() throws Exception {
        setStatic(AppReportUtils.class, "channel", "1");
        updateDialog(mainScreen()).findViewById(R.id.dialog_submit).performClick();
        assertEquals(Uri.parse("market://details?id=net.zensaro.appmanager"), awaitStartedActivity().getData());
    }

    private static AppTabActivity mainScreen() throws InterruptedException {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(AppTabActivity.class, next).setup().get();
    }

    private static void setStatic(Class<?> c, String name, Object value) throws ReflectiveOperationException {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    private static Dialog updateDialog(AppTabActivity main) throws InterruptedException {
        main.findViewById(R.id.ab_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.menuUpdate).performClick();
        await(() -> main.getString(R.string.app_detail_lable_update_title).equals(title(ShadowDialog.getLatestDialog())));
        return ShadowDialog.getLatestDialog();
    }

    private static Intent awaitStartedActivity() throws InterruptedException {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        await(() -> app.peekNextStartedActivity() != null);
        return app.getNextStartedActivity();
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
