/*
 * Queues com.example.notes and then com.twitter.android on KillQueueManager with mode 0, and waits
 * until AppInfoProvider reports two entries in the uninstalled history. The test then opens the
 * Uninstalled list (type 3). The rows come newest first, with the version and an HH:mm time.
 * Install opens the market page, and a left swipe reveals a row's delete holder for one row at a
 * time. Clicking that holder removes the record from both the list and the provider.
 */
package net.zensaro.appmanager;

import static net.zensaro.appmanager.TestSupport.loadApps;
import static net.zensaro.appmanager.TestSupport.settle;
import static net.zensaro.appmanager.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.ixvitro.appkiller.KillQueueManager;
import com.ixvitro.sysinfo.appinfo.AppInfoProvider;

import net.zensaro.appmanager.tab.AppsState;
import net.zensaro.appmanager.view.ListPopup;
import net.zensaro.host.DevicePackages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HistoryUninstalledTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DevicePackages.install();
        AppsState state = loadApps();
        KillQueueManager queue = KillQueueManager.getInstance();
        queue.setContext(app);
        queue.addPendingKill(state.appsByPackage.get("com.example.notes"), 0);
        queue.addPendingKill(state.appsByPackage.get("com.twitter.android"), 0);
        // Uninstalls run asynchronously, so setUp waits until both records are stored.
        settle(() -> new AppInfoProvider(app).loadUninstalledHistoryType().count == 2);
        DevicePackages.sync();
    }

    @Test
    public void listsTheUninstalledAppsOneSwipedOpenAtATimeDeletingRecordsAndOpeningTheMarket() throws Exception {
        HistoryChildActivity activity = Robolectric.buildActivity(HistoryChildActivity.class,
                new Intent(app, HistoryChildActivity.class).putExtra("type", 3)).setup().get();
        ListView list = activity.findViewById(R.id.slideCutListView);
        // The rows are read as laid-out ListPopup children, so the test waits until both exist,
        // not only the adapter.
        settle(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 2);
        ListPopup first = (ListPopup) list.getChildAt(0);
        ListPopup second = (ListPopup) list.getChildAt(1);
        // Twitter, queued second, is the first row.
        assertEquals("Twitter", text(first, R.id.tv_appname));
        assertEquals("Version 10.1", text(first, R.id.tv_left));
        assertTrue(text(first, R.id.tv_right).matches("\\d\\d:\\d\\d"));
        assertEquals("Notes", text(second, R.id.tv_appname));

        // The install button opens the market details URI for the row's package.
        first.findViewById(R.id.btn_install).performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.twitter.android", market.getDataString());

        // Swiping a row hides its install button; swiping another row closes the first one again,
        // so only one row is open at a time.
        swipe(list, first);
        assertEquals(View.GONE, first.findViewById(R.id.btn_install).getVisibility());
        swipe(list, second);
        assertEquals(View.VISIBLE, first.findViewById(R.id.btn_install).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.btn_install).getVisibility());

        // Clicking the holder on the open Notes row deletes it, leaving only the Twitter record in
        // the adapter and the provider.
        second.findViewById(R.id.holder).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, new AppInfoProvider(app).queryUninstalledRecords().size());
        assertEquals("com.twitter.android", new AppInfoProvider(app).queryUninstalledRecords().get(0).packageName);
    }

    /**
     * Synthesizes a right-to-left drag at the row's vertical centre: down at width minus 10, moves
     * at 20 ms steps to minus 60, minus 140 and minus 220, then up at 100 ms, 210 pixels in all.
     * Every event shares the same down time, which marks them as one gesture, and the looper is
     * idled so the row's reaction is applied.
     */
    private static void swipe(ListView list, View row) {
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        float[] xs = {list.getWidth() - 10f, list.getWidth() - 60f, list.getWidth() - 140f, list.getWidth() - 220f};
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, xs[0], y, 0));
        for (int i = 1; i < xs.length; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE, xs[i], y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, xs[xs.length - 1], y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
