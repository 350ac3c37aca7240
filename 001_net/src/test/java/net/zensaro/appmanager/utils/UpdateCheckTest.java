/*
 * Drives the menu's update check from the main screen against a fresh Backend per test, reading
 * results from the latest dialog or toast. One test follows the wait dialog through to the update
 * dialog. The other changes, then deletes, the published version.properties and finally drops the
 * network, checking the toast each case gives.
 */
package net.zensaro.appmanager.utils;

import static net.zensaro.appmanager.TestSupport.await;
import static net.zensaro.appmanager.TestSupport.menu;
import static net.zensaro.appmanager.TestSupport.openMainScreen;
import static net.zensaro.appmanager.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import net.zensaro.appmanager.R;
import net.zensaro.appmanager.TestSupport.Backend;
import net.zensaro.appmanager.tab.AppTabActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

/** Job: the menu's "check update" against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    @Rule
    public Backend backend = new Backend(true);

    @Test
    public void checkShowsWaitThenNewVersionAndNotes() throws Exception {
        AppTabActivity main = openMainScreen();
        backend.askAgain(1);
        menu(main, R.id.menuUpdate);
        // The wait message is asserted without waiting, so it must be showing as soon as the menu
        // item is chosen, before the reply arrives.
        assertEquals(main.getString(R.string.check_update_wait_message), text(ShadowDialog.getLatestDialog(), R.id.dialog_content));
        await(() -> main.getString(R.string.app_detail_lable_update_title).equals(text(ShadowDialog.getLatestDialog(), R.id.dialog_title)));
        assertEquals("1.1\r\nFaster app lists and a fixed recycle bin.", text(ShadowDialog.getLatestDialog(), R.id.dialog_content));
    }

    @Test
    public void checkToastsNoUpdateServerErrorAndNoNetwork() throws Exception {
        AppTabActivity main = openMainScreen();
        // Appending version and database codes of 1 must make the check find nothing newer, which
        // gives the no_need_update toast.
        Files.write(new File(backend.published, "version.properties").toPath(),
                "appVersionCode=1\ndbVersionCode=1\n".getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        menu(main, R.id.menuUpdate);
        await(() -> main.getString(R.string.no_need_update).equals(ShadowToast.getTextOfLatestToast()));

        // With version.properties gone, the check fails and shows the update exception toast.
        new File(backend.published, "version.properties").delete();
        menu(main, R.id.menuUpdate);
        await(() -> main.getString(R.string.app_detail_lable_update_exception).equals(ShadowToast.getTextOfLatestToast()));

        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the toast is expected at once, so no await is used.
        shadowOf(cm).setActiveNetworkInfo(null);
        menu(main, R.id.menuUpdate);
        assertEquals(main.getString(R.string.network_available), ShadowToast.getTextOfLatestToast());
    }
}
