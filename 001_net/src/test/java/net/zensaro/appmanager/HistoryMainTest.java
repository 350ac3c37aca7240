/*
 * Opens the history menu and checks its four rows in order: label, count, and which row shows
 * rl_count_single. Only Disabled has a count of 1, taken from the installed device packages. The
 * first three rows start HistoryChildActivity with type equal to position plus one, the fourth
 * starts UninstalledActivity for a result, and the close icon finishes the screen.
 */
package net.zensaro.appmanager;

import static net.zensaro.appmanager.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import net.zensaro.appmanager.ui.recycled.UninstalledActivity;
import net.zensaro.host.DevicePackages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class HistoryMainTest {

    @Before
    public void setUp() throws Exception {
        DevicePackages.install();
    }

    @Test
    public void menuShowsFourCountedRowsThatOpenTheirListsAndCloses() throws Exception {
        HistoryMainActivity activity = Robolectric.buildActivity(HistoryMainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_history_type);
        // Counts load asynchronously, so the test waits for the list to show and hold four
        // entries.
        settle(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 4);

        ListAdapter adapter = list.getAdapter();
        String[] types = {"Power saving", "Disabled", "Uninstalled", "Recycle bin"};
        String[] counts = {"0", "1", "0", "0"};
        for (int i = 0; i < 4; i++) {
            View row = adapter.getView(i, null, list);
            assertEquals(types[i], ((TextView) row.findViewById(R.id.tv_history_type)).getText().toString());
            assertEquals(counts[i], ((TextView) row.findViewById(R.id.tv_history_count)).getText().toString());
            // rl_count_single is visible only on the row at index 1, Disabled, whose count is 1.
            int icons = i == 1 ? View.VISIBLE : View.GONE;
            assertEquals(icons, row.findViewById(R.id.rl_count_single).getVisibility());
        }

        ShadowActivity shadow = shadowOf(activity);
        for (int type = 1; type <= 3; type++) {
            // Clicks by position and id with no view; for example, position 0 must start type 1
            // and position 2 type 3.
            list.performItemClick(null, type - 1, type - 1);
            Intent next = shadow.getNextStartedActivity();
            assertEquals(HistoryChildActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(type, next.getIntExtra("type", 0));
        }
        // The fourth row opens the recycle bin with a for-result start, not a plain one.
        list.performItemClick(null, 3, 3);
        ShadowActivity.IntentForResult bin = shadow.getNextStartedActivityForResult();
        assertEquals(UninstalledActivity.class.getName(), bin.intent.getComponent().getClassName());

        activity.findViewById(R.id.iv_close).performClick();
        assertTrue(activity.isFinishing());
    }
}
