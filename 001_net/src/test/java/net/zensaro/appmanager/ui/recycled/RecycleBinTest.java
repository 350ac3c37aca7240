/*
 * Exercises UninstalledActivity, the recycle-bin screen, against two backed-up apps of which only
 * Notes is really uninstalled. setUp loads the app state and backs up both apps through
 * BatchFacade. It then queues Notes for removal through KillQueueManager and waits for both queues
 * to empty before confirming the uninstall command. The tests restore or delete the records, then
 * check the shell commands, the database rows and the backup files. They also check that
 * destroying the screen ends one icon-loader thread.
 */
package net.zensaro.appmanager.ui.recycled;

import static net.zensaro.appmanager.TestSupport.loadApps;
import static net.zensaro.appmanager.TestSupport.settle;
import static net.zensaro.appmanager.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.ListView;

import com.ixvitro.appkiller.AppRecord;
import com.ixvitro.appkiller.KillQueueManager;
import com.ixvitro.appkiller.UninstallDbManager;
import com.ixvitro.batchuninstall.BatchFacade;

import net.zensaro.appmanager.R;
import net.zensaro.appmanager.tab.AppsState;
import net.zensaro.appmanager.view.CustomDialog;
import net.zensaro.host.DevicePackages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecycleBinTest {
    private static final String NOTES = "com.example.notes";
    private static final String TWITTER = "com.twitter.android";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DevicePackages.install();
        // needsLoad makes loadApps read the freshly installed packages instead of reusing an
        // already loaded state.
        AppsState.getInstance(app).needsLoad = true;
        AppsState state = loadApps();
        BatchFacade.backupApp(state.appsByPackage.get(TWITTER), app, null);
        BatchFacade.backupApp(state.appsByPackage.get(NOTES), app, null);
        // Both backups must be finished before anything reads their records.
        settle(() -> BatchFacade.getBakList().isEmpty());
        KillQueueManager queue = KillQueueManager.getInstance();
        // Only Notes is queued for removal, so the other package stays installed and later
        // triggers the restore-over prompt.
        queue.addPendingKill(state.appsByPackage.get(NOTES), 0);
        settle(() -> queue.getPendingKills().isEmpty());
        // sync returns only the commands since its last call, so this call leaves the restore
        // test's sync results holding just restore commands.
        assertTrue(DevicePackages.sync().contains("pm uninstall " + NOTES));
    }

    @Test
    public void restoreInstallsTheBackupsOverOrSkippingTheAppsStillInstalled() throws Exception {
        UninstalledActivity activity = open();
        List<AppRecord> records = new UninstallDbManager(app).getAllRecords();
        ListView list = activity.findViewById(R.id.lv_uninstalled);
        View notes = list.getChildAt(0);
        assertEquals("Notes", text(notes, R.id.app_name));
        assertEquals("Version 1.2", text(notes, R.id.tv_left));
        // Only the shape of the time text is checked, because its value depends on when the backup
        // was made.
        assertTrue(text(notes, R.id.tv_right).matches("\\d\\d:\\d\\d"));
        assertEquals("Twitter", text(list.getChildAt(1), R.id.app_name));
        notes.performClick();
        // A row click and a checkbox click both select an entry, as the count of 2 shows.
        list.getChildAt(1).findViewById(R.id.cb_item_selected).performClick();
        assertEquals("2", text(activity.getWindow().getDecorView(), R.id.tv_app_choice_count));

        activity.findViewById(R.id.btn_left_button).performClick();
        CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
        assertEquals("Twitter is already installed. Restore over it?", text(dialog.getWindow().getDecorView(), R.id.dialog_content));
        // Cancelling skips only the installed package; the Notes restore still goes ahead.
        dialog.findViewById(R.id.dialog_cancel).performClick();
        settle(() -> "Notes restored".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // records follows list order, so records.get(0) is the Notes backup, and no uninstall
        // precedes it because Notes is already gone.
        assertEquals(List.of("pm install -r " + records.get(0).sourcePath), DevicePackages.sync());

        // After a restore the selection count returns to 0, so the next click starts a fresh
        // selection.
        settle(() -> "0".equals(text(activity.getWindow().getDecorView(), R.id.tv_app_choice_count)));
        list.getChildAt(1).performClick();
        activity.findViewById(R.id.btn_left_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_submit).performClick();
        settle(() -> "Twitter restored".equals(ShadowToast.getTextOfLatestToast()));
        // Confirming the prompt uninstalls the installed package before installing its backup, in
        // that order.
        assertEquals(List.of("pm uninstall " + TWITTER, "pm install -r " + records.get(1).sourcePath), DevicePackages.sync());
        assertEquals("1.2", app.getPackageManager().getPackageInfo(NOTES, 0).versionName);
    }

    @Test
    public void deleteRemovesTheRecordsTablesAndFilesThenShowsTheEmptyText() throws Exception {
        UninstalledActivity activity = open();
        // Delete with nothing selected only answers with the no-selection toast.
        activity.findViewById(R.id.btn_right_button).performClick();
        assertEquals(app.getString(R.string.no_select_delete_prompt), ShadowToast.getTextOfLatestToast());
        List<AppRecord> records = new UninstallDbManager(app).getAllRecords();
        ListView list = activity.findViewById(R.id.lv_uninstalled);
        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();

        activity.findViewById(R.id.btn_right_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_submit).performClick();
        settle(() -> activity.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_operation_layout).getVisibility());
        assertTrue(new UninstallDbManager(app).getAllRecords().isEmpty());
        for (AppRecord record : records) {
            // Each backup's parent directory must be gone, not only the file, and the failure
            // message names the path.
            assertFalse(record.backupPath, new File(record.backupPath).getParentFile().exists());
        }

        // The Bitmap.Loader threads are counted by name across all live threads, and destroying
        // the screen must end exactly one of them.
        long loaders = iconLoaders();
        screen.pause().stop().destroy();
        settle(() -> iconLoaders() == loaders - 1);
    }

    private static long iconLoaders() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("Bitmap.Loader")).count();
    }

    /**
     * Set by open(); the delete test drives this controller through pause, stop and destroy.
     */
    private ActivityController<UninstalledActivity> screen;

    private UninstalledActivity open() throws InterruptedException {
        screen = Robolectric.buildActivity(UninstalledActivity.class).setup();
        UninstalledActivity activity = screen.get();
        ListView list = activity.findViewById(R.id.lv_uninstalled);
        // Both records must be laid out as list children, because the tests index rows with
        // getChildAt.
        settle(() -> list.getChildCount() == 2);
        return activity;
    }
}
