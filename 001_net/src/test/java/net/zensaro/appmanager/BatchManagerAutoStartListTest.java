package net.zensaro.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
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
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** A class of its own: the app's package receiver is registered on the first test's application only. */
@RunWith(RobolectricTestRunner.class)
public class BatchManagerAutoStartListTest {

    @Test
    public void anAppWithoutBootReceiverStaysOutOfTheAutoStartListAfterItsDetailChanged() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DevicePackages.install();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(splash::isFinishing);
        AppsState state = AppsState.getInstance(context);
        AppInfo shown = state.appsByPackage.get("com.example.notes");
        Intent intent = new Intent(context, AppDetailActivity.class).putExtra("EXTRA_APPINFO_PACKAGE_NAME", "com.example.notes");
        AppDetailActivity detail = Robolectric.buildActivity(AppDetailActivity.class, intent).setup().get();
        detail.sleepCheck.performClick();
        waitFor(() -> state.appsByPackage.get("com.example.notes") != shown);
        CountDownLatch loaded = new CountDownLatch(1);
        state.loaderHandler.post(loaded::countDown);
        assertTrue(loaded.await(5, TimeUnit.SECONDS));

        Intent autoStart = new Intent(context, BatchManagerActivity.class).putExtra("type", 1);
        BatchManagerActivity batch = Robolectric.buildActivity(BatchManagerActivity.class, autoStart).setup().get();
        waitFor(() -> batch.loadingBar.getVisibility() == View.GONE);
        ExpandableListView list = batch.findViewById(R.id.elv_data);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_appname);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        assertEquals(List.of("Play Store", "WhatsApp"), names);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
