/*
 * Toggles the sleep check on the detail screen of com.example.notes, then opens the batch
 * manager's auto-start list (type 1) and checks which app names it shows. The detail change and
 * the batch screen both go through the shared AppsState singleton, which is why the test waits on
 * its map and drains its loader handler before building the second activity. Only Play Store and
 * WhatsApp may appear, so the changed notes app must not be added to the list.
 */
package net.zensaro.appmanager;

import static net.zensaro.appmanager.TestSupport.await;
import static net.zensaro.appmanager.TestSupport.drain;
import static net.zensaro.appmanager.TestSupport.runSplash;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import net.zensaro.appmanager.tab.AppsState;
import net.zensaro.appmanager.usage.AppInfo;
import net.zensaro.host.DevicePackages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A class of its own: the app's package receiver is registered on the first test's application only. */
@RunWith(RobolectricTestRunner.class)
public class BatchManagerAutoStartListTest {

    @Test
    public void anAppWithoutBootReceiverStaysOutOfTheAutoStartListAfterItsDetailChanged() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DevicePackages.install();
        runSplash();
        AppsState state = AppsState.getInstance(context);
        AppInfo shown = state.appsByPackage.get("com.example.notes");
        Intent intent = new Intent(context, AppDetailActivity.class).putExtra("EXTRA_APPINFO_PACKAGE_NAME", "com.example.notes");
        AppDetailActivity detail = Robolectric.buildActivity(AppDetailActivity.class, intent).setup().get();
        detail.sleepCheck.performClick();
        // The detail change replaces the notes AppInfo with a new object, so the wait compares
        // identity against the instance read before the click.
        await(() -> state.appsByPackage.get("com.example.notes") != shown);
        // Work still queued on the loader handler is run here, so the batch screen reads the state
        // after the reload rather than racing it.
        drain(state.loaderHandler, 5);

        Intent autoStart = new Intent(context, BatchManagerActivity.class).putExtra("type", 1);
        BatchManagerActivity batch = Robolectric.buildActivity(BatchManagerActivity.class, autoStart).setup().get();
        // The loading bar goes GONE only once the list data is in place; reading rows earlier
        // would find none.
        await(() -> batch.loadingBar.getVisibility() == View.GONE);
        ExpandableListView list = batch.findViewById(R.id.elv_data);
        // An ExpandableListView creates no child rows until it is measured and laid out; 480 by
        // 2000 pixels gives every row room to exist.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_appname);
            // Some children have no tv_appname view, so they are skipped instead of failing the
            // scan.
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        assertEquals(List.of("Play Store", "WhatsApp"), names);
    }
}
