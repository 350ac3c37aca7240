/*
 * Runs the search screen on the device packages plus two extra user apps with non-Latin labels,
 * each given as a pipe-separated install spec. The first test checks filtering by label, by full
 * pinyin and by initials, then opening a result and clearing the search. The second checks the
 * three tiles, which open the batch manager with types 1, 2 and 3; when green work is off, type 3
 * first asks through a dialog. The third checks the vendor and system labels on result rows. setUp
 * waits for the static search index and the first tile's count before any test runs.
 */
package net.zensaro.appmanager;

import static net.zensaro.appmanager.TestSupport.await;
import static net.zensaro.appmanager.TestSupport.runSplash;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.green.GreenPrefs;

import net.zensaro.host.DevicePackages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchAppsActivityTest {

    private SearchAppsActivity search;
    private EditText input;
    private ListView results;

    @Before
    public void setUp() throws Exception {
        DevicePackages.install();
        DevicePackages.install("com.example.weather|\u5929\u6c14|2.0|20|user|size=1048576/4096/0");
        DevicePackages.install("com.example.bank|\u94f6\u884c|1.0|10|user|size=1048576/4096/0");
        runSplash();
        search = Robolectric.buildActivity(SearchAppsActivity.class).setup().get();
        // indexReady is static, and the first grid item stays "0" until the counts are loaded;
        // searching before both are set finds nothing.
        await(() -> SearchAppsActivity.indexReady && !"0".equals(search.gridItems.get(0)));
        input = search.findViewById(R.id.search_src_text);
        results = search.findViewById(R.id.searchListView);
    }

    @Test
    public void typingFiltersByLabelAndPinyinAndOpensTheDetail() {
        // The initials "tq" and the full pinyin "tianqi" must both match the same single label.
        input.setText("tq");
        assertEquals(List.of("\u5929\u6c14"), labels());
        input.setText("tianqi");
        assertEquals(List.of("\u5929\u6c14"), labels());
        input.setText("yinhang");
        assertEquals(List.of("\u94f6\u884c"), labels());
        // "a" matches four labels, listed alphabetically, and the result panel ff_search becomes
        // visible.
        input.setText("a");
        assertEquals(List.of("FM Radio", "Gmail", "Play Store", "WhatsApp"), labels());
        assertEquals(View.VISIBLE, search.findViewById(R.id.ff_search).getVisibility());

        // Position 3 is WhatsApp; the detail screen is started for a result with request code 2.
        shadowOf(results).performItemClick(3);
        ShadowActivity.IntentForResult opened = shadowOf(search).getNextStartedActivityForResult();
        assertEquals(AppDetailActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals("com.whatsapp", opened.intent.getStringExtra("EXTRA_APPINFO_PACKAGE_NAME"));
        assertEquals(2, opened.requestCode);

        // Clearing the text empties the results and shows the tiles again, and IME done then
        // finishes the screen.
        search.findViewById(R.id.btn_clear_search_text).performClick();
        assertEquals("", input.getText().toString());
        assertEquals(0, results.getAdapter().getCount());
        assertEquals(View.VISIBLE, search.findViewById(R.id.gv_box).getVisibility());
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(search.isFinishing());
    }

    @Test
    public void tilesShowCountsAndOpenTheBatchManager() {
        GridView tiles = search.findViewById(R.id.gv_box);
        // Three tiles, and the first one's tv_conut shows "2".
        assertEquals(3, tiles.getAdapter().getCount());
        assertEquals("2", ((TextView) child(tiles, 0).findViewById(R.id.tv_conut)).getText().toString());

        // Tile 0 starts type 1 and tile 2 starts type 2 at once.
        shadowOf(tiles).performItemClick(0);
        Intent autoStart = shadowOf(search).getNextStartedActivity();
        assertEquals(BatchManagerActivity.class.getName(), autoStart.getComponent().getClassName());
        assertEquals(1, autoStart.getIntExtra("type", 0));
        shadowOf(tiles).performItemClick(2);
        assertEquals(2, shadowOf(search).getNextStartedActivity().getIntExtra("type", 0));

        // With green work off, tile 1 starts nothing but shows a dialog; its submit turns green
        // work on and only then starts type 3.
        GreenPrefs.setGreenWork(search, false);
        shadowOf(tiles).performItemClick(1);
        assertEquals(null, shadowOf(search).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_submit).performClick();
        assertTrue(GreenPrefs.isGreenWork(search));
        assertEquals(3, shadowOf(search).getNextStartedActivity().getIntExtra("type", 0));
    }

    @Test
    public void resultRowsLabelVendorAndSystemAppsAsTheTabsDo() {
        input.setText("a");
        // Each label lines up with the four "a" results in order.
        assertEquals(List.of("System", "Vendor", "Vendor", "User"), rowTexts(R.id.gptype));
    }

    private List<String> labels() {
        return rowTexts(R.id.app_name);
    }

    private List<String> rowTexts(int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            texts.add(((TextView) results.getAdapter().getView(i, null, results).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * Measures and lays out the list at 480 by 800 pixels so that the child at position exists,
     * and maps position to a child index through the first visible position.
     */
    private static View child(AbsListView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View child = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull(child);
        return child;
    }
}
