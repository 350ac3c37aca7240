/*
 * Disables com.twitter.android through KillQueueManager and then checks the Disabled history list
 * (type 2), both before and after restoring the app. setUp waits for the queue to empty and
 * confirms that DevicePackages.sync reports a pm disable command. The recover test selects a row,
 * presses the left button, and expects a pm enable command plus a list that no longer includes
 * Twitter.
 */
package net.zensaro.appmanager;

import static net.zensaro.appmanager.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvitro.appkiller.KillQueueManager;

import net.zensaro.appmanager.utils.AppComponentUtils;
import net.zensaro.host.DevicePackages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryDisabledTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DevicePackages.install();
        KillQueueManager queue = KillQueueManager.getInstance();
        // The queue gets the application context before any app is added to it.
        queue.setContext(app);
        queue.addPendingKill(AppComponentUtils.loadAppInfo(app, "com.twitter.android"), 1);
        // The queue works asynchronously; an empty pending list means the disable step has run.
        settle(() -> queue.getPendingKills().isEmpty());
        assertTrue(DevicePackages.sync().contains("pm disable com.twitter.android"));
    }

    @Test
    public void listsOnlyTheDisabledAppsThoseThisAppDisabledFirst() throws Exception {
        // Twitter, disabled in setUp, comes before Location, which was already disabled on the
        // device.
        assertEquals(List.of("Twitter", "Location"), labels(open()));
    }

    @Test
    public void recoverEnablesTheSelectedAppsAsRootAndReloads() throws Exception {
        HistoryChildActivity activity = open();
        // With nothing selected, the left button only shows a hint toast.
        activity.findViewById(R.id.btn_left_button).performClick();
        assertEquals("Select apps to enable", ShadowToast.getTextOfLatestToast());

        ListView list = activity.findViewById(R.id.lv_data);
        // A row built by the adapter toggles its app's selection when clicked, and idling the
        // looper lets the count view update to "1".
        list.getAdapter().getView(0, null, list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView count = activity.findViewById(R.id.tv_app_choice_count);
        assertEquals("1", count.getText().toString());
        activity.findViewById(R.id.btn_left_button).performClick();
        // Recovery is finished once the selection count is back to "0" and the progress dialog is
        // gone.
        settle(() -> "0".equals(count.getText().toString()) && !activity.dialog.isShowing());

        assertTrue(DevicePackages.sync().contains("pm enable com.twitter.android"));
        assertEquals(List.of("Location"), labels(open()));
    }

    /**
     * Type 2 selects the Disabled list; the list loads asynchronously, so the method waits until
     * it is visible and has an adapter.
     */
    private HistoryChildActivity open() throws InterruptedException {
        HistoryChildActivity activity = Robolectric.buildActivity(HistoryChildActivity.class,
                new Intent(app, HistoryChildActivity.class).putExtra("type", 2)).setup().get();
        ListView list = activity.findViewById(R.id.lv_data);
        settle(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null);
        return activity;
    }

    /**
     * Rows are built with getView instead of read from laid-out children, so no measure or layout
     * pass is needed.
     */
    private static List<String> labels(HistoryChildActivity activity) {
        ListView list = activity.findViewById(R.id.lv_data);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            labels.add(((TextView) row.findViewById(R.id.tv_appname)).getText().toString());
        }
        return labels;
    }
}
