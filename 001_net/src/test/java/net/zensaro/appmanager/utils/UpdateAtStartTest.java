/*
 * Checks the version check that runs when the main screen opens, gated by the NEXT_CHECK_UPGRADE
 * preference and a three-day window. The first test backdates the last check and waits for the
 * upgrade notification. It then replays the notification's content intent into a new
 * AppTabActivity, which must show the update dialog. The second test keeps the check recent and
 * expects no notification; a fresh Backend rule serves each test.
 */
package net.zensaro.appmanager.utils;

import static net.zensaro.appmanager.TestSupport.await;
import static net.zensaro.appmanager.TestSupport.drain;
import static net.zensaro.appmanager.TestSupport.openMainScreen;
import static net.zensaro.appmanager.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import net.zensaro.appmanager.LockApplication;
import net.zensaro.appmanager.R;
import net.zensaro.appmanager.TestSupport.Backend;
import net.zensaro.appmanager.tab.AppTabActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job: the version check every three days at start, its notification and the dialog it opens. */
@RunWith(RobolectricTestRunner.class)
public class UpdateAtStartTest {
    @Rule
    public Backend backend = new Backend(true);

    @Test
    public void checkAtStartAfterThreeDaysNotifiesAndTapOpensDialog() throws Exception {
        // 259200000 ms is three days; one more minute puts the time just past the window, so
        // opening the screen runs the check.
        PrefsManager.getInstance(RuntimeEnvironment.getApplication())
                .putLong("NEXT_CHECK_UPGRADE", System.currentTimeMillis() - 259200000L - 60000L);
        AppTabActivity main = openMainScreen();
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(nm).getAllNotifications().size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(main.getString(R.string.app_detail_lable_upgrade_tittle), shadowOf(n).getContentTitle());

        // The notification's pending intent is read back as its saved intent and relaunched, as a
        // tap would.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        Robolectric.buildActivity(AppTabActivity.class, tap).setup();
        assertEquals(main.getString(R.string.app_detail_lable_update_title), text(ShadowDialog.getLatestDialog(), R.id.dialog_title));
        // The dialog content is the version name, a CRLF, then the release notes.
        assertEquals("1.1\r\nFaster app lists and a fixed recycle bin.", text(ShadowDialog.getLatestDialog(), R.id.dialog_content));
    }

    @Test
    public void noCheckWithinThreeDays() throws Exception {
        PrefsManager.getInstance(RuntimeEnvironment.getApplication())
                .putLong("NEXT_CHECK_UPGRADE", System.currentTimeMillis() - 172800000L);
        AppTabActivity main = openMainScreen();
        // Draining the report handler and idling the main looper lets any started check finish
        // first, so a count of zero means none ran.
        drain(LockApplication.reportHandler, 10);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }
}
