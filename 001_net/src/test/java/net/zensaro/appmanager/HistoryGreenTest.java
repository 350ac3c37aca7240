/*
 * Enables auto-boot for WhatsApp through AutoBootHelper, then uses the Power saving history list
 * (type 1) to restore it. The restore is checked on each side: the WhatsApp BootReceiver component
 * is enabled again, the POST_NOTIFICATION app-op file says allow, the low three flag bits are
 * cleared, and a refresh_app_size broadcast names the package. A second test shows that tapping a
 * row pins the app in the shared AppsState, and that destroying the screen unpins it.
 */
package net.zensaro.appmanager;

import static net.zensaro.appmanager.TestSupport.loadApps;
import static net.zensaro.appmanager.TestSupport.settle;
import static net.zensaro.appmanager.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.app.green.AutoBootHelper;

import net.zensaro.appmanager.tab.AppsState;

import net.zensaro.host.DevicePackages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryGreenTest {
    private static final String WHATSAPP = "com.whatsapp";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DevicePackages.install();
        loadApps();
        // The return value 1 means the one listed package was changed.
        assertEquals(1, AutoBootHelper.setAutoBootAll(app, List.of(WHATSAPP), true));
        DevicePackages.sync();
    }

    @Test
    public void recoverTurnsTheSelectedAppsGreenSettingsBack() throws Exception {
        HistoryChildActivity activity = Robolectric.buildActivity(HistoryChildActivity.class,
                new Intent(app, HistoryChildActivity.class).putExtra("type", 1)).setup().get();
        ListView list = activity.findViewById(R.id.lv_data);
        settle(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null);
        // One management action in setUp shows up as "Managed 1 times".
        View row = row(list, "WhatsApp");
        assertEquals("Managed 1 times", text(row, R.id.tv_right));

        // Pressing the left button with nothing selected only shows a hint toast.
        activity.findViewById(R.id.btn_left_button).performClick();
        assertEquals("Select apps to restore", ShadowToast.getTextOfLatestToast());

        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", text(activity.getWindow().getDecorView(), R.id.tv_app_choice_count));
        activity.findViewById(R.id.btn_left_button).performClick();
        // Restoring is done when the WhatsApp row has left the list and the dialog has closed; row
        // returns null once the label is gone.
        settle(() -> row(list, "WhatsApp") == null && !activity.dialog.isShowing());

        assertTrue(DevicePackages.sync().contains("pm enable com.whatsapp/com.whatsapp.BootReceiver"));
        // The APPOPS_DIR environment folder holds one file per package and operation, and that
        // file contains the mode text.
        File mode = new File(System.getenv("APPOPS_DIR"), WHATSAPP + "/POST_NOTIFICATION");
        assertEquals("allow", Files.readString(mode.toPath()).trim());
        // The mask 7 keeps the three low flag bits, and all three must be zero after the restore.
        assertEquals(0, AutoBootHelper.queryInfo(app, WHATSAPP).getFlags() & 7);
        assertEquals("0", text(activity.getWindow().getDecorView(), R.id.tv_app_choice_count));
        // The broadcast arrives asynchronously, so the test waits until some sent intent has the
        // refresh_app_size action and the WhatsApp package extra.
        settle(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i ->
                "refresh_app_size".equals(i.getAction()) && WHATSAPP.equals(i.getStringExtra("pkgName"))));
    }

    @Test
    public void closingAOneAppListLeavesItsAppUncheckedOnTheMainScreen() {
        ActivityController<HistoryChildActivity> history = Robolectric.buildActivity(HistoryChildActivity.class,
                new Intent(app, HistoryChildActivity.class).putExtra("type", 1)).setup();
        ListView list = history.get().findViewById(R.id.lv_data);
        settle(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null);
        row(list, "WhatsApp").performClick();
        // Tapping the row marks the shared AppInfo as pinned at once.
        assertTrue(AppsState.getInstance(app).appsByPackage.get(WHATSAPP).pinned);

        // Running the screen through pause, stop and destroy has to clear that pin again.
        history.pause().stop().destroy();
        assertFalse(AppsState.getInstance(app).appsByPackage.get(WHATSAPP).pinned);
    }

    /**
     * Builds each row fresh and returns the first one whose name matches, or null when no row
     * does.
     */
    private static View row(ListView list, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (label.equals(text(row, R.id.tv_appname))) {
                return row;
            }
        }
        return null;
    }
}
