/*
 * Checks that the app-type database is replaced by the downloaded one in two cases: when the
 * update dialog is dismissed with Later, and when only the database is newer. Each test ends in
 * assertAppTypeDatabaseVersion2, which waits for the report handler, opens an AppNameResolver and
 * expects version 2 with a Gmail entry.
 */
package net.zensaro.appmanager.utils;

import static net.zensaro.appmanager.TestSupport.await;
import static net.zensaro.appmanager.TestSupport.drain;
import static net.zensaro.appmanager.TestSupport.menu;
import static net.zensaro.appmanager.TestSupport.openMainScreen;
import static net.zensaro.appmanager.TestSupport.text;
import static org.junit.Assert.assertEquals;

import com.ixvitro.sfdata.AppNameResolver;

import net.zensaro.appmanager.LockApplication;
import net.zensaro.appmanager.R;
import net.zensaro.appmanager.TestSupport.Backend;
import net.zensaro.appmanager.tab.AppTabActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

/** Job: "Later" in the update dialog, and the version check, update the app-type database. */
@RunWith(RobolectricTestRunner.class)
public class UpdateLaterTest {
    @Rule
    public Backend backend = new Backend(true);

    @Test
    public void laterReplacesAppTypeDatabaseWithTheCheckedDownload() throws Exception {
        AppTabActivity main = openMainScreen();
        menu(main, R.id.menuUpdate);
        await(() -> main.getString(R.string.app_detail_lable_update_title).equals(text(ShadowDialog.getLatestDialog(), R.id.dialog_title)));
        // dialog_cancel is the Later button; pressing it must still leave the new database in
        // place.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        assertAppTypeDatabaseVersion2();
    }

    @Test
    public void checkWithOnlyNewerDatabaseReplacesIt() throws Exception {
        // Appending appVersionCode=1 leaves the app version not newer while the database stays
        // newer. The check therefore toasts no_need_update yet still replaces the database.
        Files.write(new File(backend.published, "version.properties").toPath(),
                "appVersionCode=1\n".getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        AppTabActivity main = openMainScreen();
        menu(main, R.id.menuUpdate);
        await(() -> main.getString(R.string.no_need_update).equals(ShadowToast.getTextOfLatestToast()));
        assertAppTypeDatabaseVersion2();
    }

    private static void assertAppTypeDatabaseVersion2() throws InterruptedException {
        // Draining the report handler first lets work queued on it finish before the database is
        // opened.
        drain(LockApplication.reportHandler, 10);
        AppNameResolver resolver = new AppNameResolver(RuntimeEnvironment.getApplication());
        try {
            assertEquals(2, resolver.getVersion());
            assertEquals("Gmail", resolver.lookup("com.google.android.gm").describe);
        } finally {
            resolver.close();
        }
    }
}
