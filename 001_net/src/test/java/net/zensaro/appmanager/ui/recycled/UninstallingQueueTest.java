/*
 * Checks the uninstall queue screen and the recycle bin's banner against backups queued through
 * BatchFacade. Each test holds the KillQueueManager singleton's monitor while it asserts, so the
 * queued backups cannot all finish and the rows and counts stay still long enough to read. Once
 * the block ends, settle waits for the queue to run dry. setUp installs the device packages and
 * loads AppsState, whose appsByPackage map supplies the apps passed to backupApp.
 */
package net.zensaro.appmanager.ui.recycled;

import static net.zensaro.appmanager.TestSupport.loadApps;
import static net.zensaro.appmanager.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvitro.appkiller.KillQueueManager;
import com.ixvitro.batchuninstall.BatchFacade;

import net.zensaro.appmanager.R;
import net.zensaro.appmanager.tab.AppsState;
import net.zensaro.host.DevicePackages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UninstallingQueueTest {
    private Application app;
    private AppsState state;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DevicePackages.install();
        state = loadApps();
    }

    @Test
    public void aQueueOpenedEmptyListsTheBackupsQueuedAfterwards() throws Exception {
        // The activity is set up before anything is queued, so the empty view must show first and
        // the list can fill only from later changes to the queue.
        UninstallingActivity queue = Robolectric.buildActivity(UninstallingActivity.class).setup().get();
        assertEquals(View.VISIBLE, queue.findViewById(R.id.tv_empty).getVisibility());
        ListView list = queue.findViewById(R.id.lv_uninstalling);
        synchronized (KillQueueManager.getInstance()) {
            for (String pkg : new String[] {"com.twitter.android", "com.example.notes"}) {
                assertTrue(BatchFacade.backupApp(state.appsByPackage.get(pkg), app, null));
            }
            // The rows are checked inside the synchronized block, while the queue still holds
            // them.
            settle(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
            assertEquals(View.GONE, queue.findViewById(R.id.tv_empty).getVisibility());
        }
        // Waiting for the backup list to empty keeps pending backups from leaking into the next
        // test.
        settle(() -> BatchFacade.getBakList().isEmpty());
    }

    @Test
    public void bannerOpensTheQueueWhereAWaitingBackupIsCancelledAndTheListFollowsTheQueue() throws Exception {
        UninstalledActivity bin;
        UninstallingActivity queue;
        // the queue's next backup starts only once its lock is free: the later ones wait meanwhile
        synchronized (KillQueueManager.getInstance()) {
            for (String pkg : new String[] {"com.twitter.android", "com.example.notes", "com.whatsapp"}) {
                assertTrue(BatchFacade.backupApp(state.appsByPackage.get(pkg), app, null));
            }
            // Three backups are queued but the list settles at two: the first has left it, and the
            // other two wait behind the held lock.
            settle(() -> BatchFacade.getBakList().size() == 2);

            bin = Robolectric.buildActivity(UninstalledActivity.class).setup().get();
            View banner = bin.findViewById(R.id.ll_uninstalling_count);
            settle(() -> banner.getVisibility() == View.VISIBLE);
            // With two waiting backups the banner shows "2" and fills the second icon but not the
            // third.
            assertEquals("2", ((TextView) bin.findViewById(R.id.tv_uninstalling_count)).getText().toString());
            assertNotNull(((ImageView) bin.findViewById(R.id.iv_uninstalling_icon2)).getDrawable());
            assertNull(((ImageView) bin.findViewById(R.id.iv_uninstalling_icon3)).getDrawable());
            banner.performClick();
            Intent next = shadowOf(bin).getNextStartedActivity();
            assertEquals(UninstallingActivity.class.getName(), next.getComponent().getClassName());

            queue = Robolectric.buildActivity(UninstallingActivity.class, next).setup().get();
            ListView list = queue.findViewById(R.id.lv_uninstalling);
            // The rows are Notes, then WhatsApp. The head row's cancel button is disabled, so only
            // a waiting row, still at progress 0, can be cancelled.
            settle(() -> list.getChildCount() == 2);
            View head = list.getChildAt(0);
            View waiting = list.getChildAt(1);
            assertEquals("Notes", ((TextView) head.findViewById(R.id.tv_app_name)).getText().toString());
            assertEquals(0, ((ProgressBar) waiting.findViewById(R.id.pb_uninstalling)).getProgress());
            assertFalse(head.findViewById(R.id.btn_cancel).isEnabled());
            assertTrue(waiting.findViewById(R.id.btn_cancel).isEnabled());

            waiting.findViewById(R.id.btn_cancel).performClick();
            // Cancelling drops the adapter to one row and the dialog field back to null, and the
            // bin's banner follows the queue down to "1".
            settle(() -> list.getAdapter().getCount() == 1 && queue.dialog == null);
            assertEquals("1", ((TextView) bin.findViewById(R.id.tv_uninstalling_count)).getText().toString());
        }

        settle(() -> queue.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
        assertEquals(0, queue.<ListView>findViewById(R.id.lv_uninstalling).getAdapter().getCount());
        // Once the lock is released the rest of the queue runs: three queued minus one cancelled
        // leaves two records in the bin, and the banner hides when nothing is left.
        ListView records = bin.findViewById(R.id.lv_uninstalled);
        settle(() -> records.getAdapter().getCount() == 2
                && bin.findViewById(R.id.ll_uninstalling_count).getVisibility() == View.GONE);
    }
}
