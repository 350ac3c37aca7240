package net.zensaro.appmanager.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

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
import java.util.function.BooleanSupplier;

/** Job: the menu's "check update" against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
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
    public void checkShowsWaitThenNewVersionAndNotes() throws Exception {
        AppTabActivity main = mainScreen();
        menuUpdate(main);
        assertEquals(main.getString(R.string.check_update_wait_message), content(ShadowDialog.getLatestDialog()));
        await(() -> main.getString(R.string.app_detail_lable_update_title).equals(title(ShadowDialog.getLatestDialog())));
        assertEquals("1.1\r\nFaster app lists and a fixed recycle bin.", content(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void checkToastsNoUpdateServerErrorAndNoNetwork() throws Exception {
        AppTabActivity main = mainScreen();
        Files.write(new File(published, "version.properties").toPath(),
                "appVersionCode=1\ndbVersionCode=1\n".getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        menuUpdate(main);
        await(() -> main.getString(R.string.no_need_update).equals(ShadowToast.getTextOfLatestToast()));

        new File(published, "version.properties").delete();
        menuUpdate(main);
        await(() -> main.getString(R.string.app_detail_lable_update_exception).equals(ShadowToast.getTextOfLatestToast()));

        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        menuUpdate(main);
        assertEquals(main.getString(R.string.network_available), ShadowToast.getTextOfLatestToast());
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
