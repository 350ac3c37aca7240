/*
 * Tests the batch screen's auto-start list, opened with type 1, against the installed packages.
 * setUp disables one boot receiver and reloads the app state, so the list shows one allowed app
 * and one blocked app. Rows are found by laying out the list at a fixed size and taking children
 * by position: 0 and 2 are group headers, 1 and 3 are app rows. After each switch, applied waits
 * for the work to finish and checks that the last command in the device log is the expected one.
 */
package net.zensaro.appmanager;

import static net.zensaro.appmanager.TestSupport.await;
import static net.zensaro.appmanager.TestSupport.deviceLog;
import static net.zensaro.appmanager.TestSupport.runSplash;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import net.zensaro.appmanager.tab.AppsState;
import net.zensaro.host.DevicePackages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BatchManagerActivityTest {

    private Context context;
    /**
     * Offset into the device log up to which commands have already been checked.
     */
    private int logSeen;
    private BatchManagerActivity batch;
    private ExpandableListView list;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        logSeen = deviceLog(0).length();
        DevicePackages.install();
        // Disabling this receiver up front puts its app in the blocked group.
        context.getPackageManager().setComponentEnabledSetting(new ComponentName("com.whatsapp", "com.whatsapp.BootReceiver"),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        AppsState state = AppsState.getInstance(context);
        state.needsLoad = true;
        state.loaded = false;
        runSplash();
    }

    @Test
    public void autoStartRowsAreSplitAppliedThroughPmOpenedAndReloaded() throws Exception {
        open(1);
        assertEquals(List.of("Auto start allowed (1)", "Play Store", "Auto start blocked (1)", "WhatsApp"), rowTexts());
        assertTrue(rowCheckBox(1).isChecked());
        assertFalse(rowCheckBox(3).isChecked());

        rowCheckBox(3).performClick();
        // Allowing the blocked app re-enables its receiver.
        applied("pm enable com.whatsapp/com.whatsapp.BootReceiver");

        rowCheckBox(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.disable_auto_boot_fail, "Play Store"), ShadowToast.getTextOfLatestToast());
        // The refusal leaves the allowed row checked.
        assertTrue(rowCheckBox(1).isChecked());

        row(3).performClick();
        ShadowActivity.IntentForResult detail = shadowOf(batch).getNextStartedActivityForResult();
        assertEquals(AppDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals("com.whatsapp", detail.intent.getStringExtra("EXTRA_APPINFO_PACKAGE_NAME"));
        // The batch type travels to the detail screen as an extra.
        assertEquals(1, detail.intent.getIntExtra("BatchManagerActivity", 0));
        ExpandableListAdapter shown = list.getExpandableListAdapter();
        shadowOf(batch).receiveResult(detail.intent, Activity.RESULT_OK, detail.intent);
        // A RESULT_OK from the detail screen makes the batch screen build a new adapter and expand
        // group 1 again.
        assertNotSame(shown, list.getExpandableListAdapter());
        await(() -> list.isGroupExpanded(1));

        batch.findViewById(R.id.iv_refresh).performClick();
        assertEquals(View.VISIBLE, batch.loadingBar.getVisibility());
        await(() -> batch.loadingBar.getVisibility() == View.GONE);
        // A refresh shows the loading bar, then the same four rows once the bar is gone.
        assertEquals(4, rowTexts().size());
    }

    @Test
    public void aBlockedRowIsCheckedAgainstItsOwnAppNotTheFirstGroupsRow() throws Exception {
        open(1);
        assertEquals("WhatsApp", ((TextView) row(3).findViewById(R.id.tv_appname)).getText().toString());
        String refused = context.getString(R.string.disable_auto_boot_fail, "Play Store");

        // The checkbox and the ll_right area toggle the same setting, so these four clicks
        // alternate enable and disable for the blocked row's own package. The refusal toast for
        // the allowed row's package must never appear.
        rowCheckBox(3).performClick();
        applied("pm enable com.whatsapp/com.whatsapp.BootReceiver");
        row(3).findViewById(R.id.ll_right).performClick();
        applied("pm disable com.whatsapp/com.whatsapp.BootReceiver");
        row(3).findViewById(R.id.ll_right).performClick();
        applied("pm enable com.whatsapp/com.whatsapp.BootReceiver");
        rowCheckBox(3).performClick();
        applied("pm disable com.whatsapp/com.whatsapp.BootReceiver");
        assertFalse(refused.equals(ShadowToast.getTextOfLatestToast()));
    }

    private void applied(String command) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        // The refresh button is enabled again once the work is done, so the log is read only after
        // that.
        await(() -> batch.refreshButton.isEnabled());
        String done = deviceLog(0).substring(logSeen);
        // endsWith checks that the command was the last line written; the failure message shows
        // the new log text.
        assertTrue(done, done.endsWith(command + "\n"));
        logSeen += done.length();
    }

    private void open(int type) throws InterruptedException {
        Intent intent = new Intent(context, BatchManagerActivity.class).putExtra("type", type);
        batch = Robolectric.buildActivity(BatchManagerActivity.class, intent).setup().get();
        list = batch.findViewById(R.id.elv_data);
        // The list is read only after the loading bar is gone.
        await(() -> batch.loadingBar.getVisibility() == View.GONE);
    }

    private List<String> rowTexts() {
        List<String> texts = new ArrayList<>();
        layout();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.tv_appname);
            // Header rows have no app name view and fall back to the count text.
            texts.add(name != null ? name.getText().toString() : ((TextView) row.findViewById(R.id.tv_app_count)).getText().toString());
        }
        return texts;
    }

    private View row(int position) {
        layout();
        return list.getChildAt(position);
    }

    private CheckBox rowCheckBox(int position) {
        return row(position).findViewById(R.id.cb_setting);
    }

    private void layout() {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        // A list view only creates its row views during layout, so the list is measured and laid
        // out at a fixed 480 by 2000 first. Idling beforehand runs posted work so the rows reflect
        // it.
        list.layout(0, 0, 480, 2000);
    }
}
