/*
 * Exercises the bottom-bar actions on the main screen's tab pages. Each test gets the device
 * packages installed and a per-test backend from OnDevice, opens the main screen and ticks app
 * rows through check. It then presses an action button, waits for the action's toast and reads
 * what the device applied through DevicePackages.sync, or what landed in storage. One test holds
 * the KillQueueManager lock so a second backup waits while it is cancelled from the queue screen.
 * Another sets up a home screen and an input method whose rows refuse to be checked.
 */
package net.zensaro.appmanager.tab;

import static net.zensaro.appmanager.TestSupport.openMainScreen;
import static net.zensaro.appmanager.TestSupport.page;
import static net.zensaro.appmanager.TestSupport.row;
import static net.zensaro.appmanager.TestSupport.settle;
import static net.zensaro.appmanager.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ListView;

import com.ixvitro.appkiller.KillQueueManager;
import com.ixvitro.appkiller.StorageUtil;
import com.ixvitro.batchuninstall.BatchFacade;

import net.zensaro.appmanager.R;
import net.zensaro.appmanager.TestSupport.OnDevice;
import net.zensaro.appmanager.ui.recycled.UninstallingActivity;
import net.zensaro.host.DevicePackages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/**
 * A phone-sized screen of 360 by 640 dp for the layouts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MainScreenBottomBarTest extends OnDevice {
	/**
	 * Each test opens the main screen itself, so homeScreenAndInputMethodCannotBeChecked can set
	 * up the device before it opens.
	 */
	private AppTabActivity tabs;

	@Test
	public void disableTurnsTheCheckedVendorAppOffThroughTheRootShell() throws Exception {
		tabs = openMainScreen();
		check(1, "Play Store");
		page(tabs, 1).getView().findViewById(R.id.btn_left_button).performClick();
		// waitFor never fails, so the assertEquals after it is what reports a wrong or missing
		// toast.
		waitFor(() -> "1 apps disabled".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1 apps disabled", ShadowToast.getTextOfLatestToast());
		// Disabling the checked package through pm is the only command the device applied.
		assertEquals(List.of("pm disable com.android.vending"), DevicePackages.sync());
	}

	@Test
	public void backupCopiesTheCheckedUserApp() throws Exception {
		tabs = openMainScreen();
		check(0, "Notes");
		page(tabs, 0).getView().findViewById(R.id.btn_right_button).performClick();
		waitFor(() -> "1 apps backed up".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1 apps backed up", ShadowToast.getTextOfLatestToast());
		// The copy lands under the writable sdcard path, in uusafe/ inside a folder the app names
		// for the package, as base.apk_uusafe.
		assertTrue(new File(StorageUtil.getSdcardWritablePath(), "uusafe/com.example.notes12/base.apk_uusafe").isFile());
	}

	@Test
	public void aBackupCancelledInTheQueueCountsAsNotBackedUp() {
		tabs = openMainScreen();
		check(0, "Notes");
		check(0, "WhatsApp");
		// the queue's next backup starts only once its lock is free: the second one waits meanwhile
		synchronized (KillQueueManager.getInstance()) {
			page(tabs, 0).getView().findViewById(R.id.btn_right_button).performClick();
			// The first backup is taken while the lock is held, so exactly one entry shows.
			settle(() -> BatchFacade.getBakList().size() == 1);
			UninstallingActivity queue = Robolectric.buildActivity(UninstallingActivity.class).setup().get();
			ListView list = queue.findViewById(R.id.lv_uninstalling);
			settle(() -> list.getChildCount() == 1);
			// Cancels the waiting backup. Leaving the block frees the lock, and the toast then
			// counts only the backup that ran.
			list.getChildAt(0).findViewById(R.id.btn_cancel).performClick();
			settle(() -> BatchFacade.getBakList().isEmpty());
		}
		waitFor(() -> "1 apps backed up".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1 apps backed up", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void greenAppliesPowerSavingToTheCheckedApps() throws Exception {
		tabs = openMainScreen();
		check(0, "WhatsApp");
		page(tabs, 0).getView().findViewById(R.id.btn_more).performClick();
		// The More button opens a popup, and its item with id tv_backup is the power-saving
		// action.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.tv_backup).performClick();
		waitFor(() -> "Power saving applied to 1 apps".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Power saving applied to 1 apps", ShadowToast.getTextOfLatestToast());
		// its auto start (the boot receiver) is turned off through the root shell
		assertEquals(List.of("pm disable com.whatsapp/com.whatsapp.BootReceiver"), DevicePackages.sync());
	}

	@Test
	public void homeScreenAndInputMethodCannotBeChecked() {
		ComponentName home = new ComponentName("com.example.notes", "com.example.notes.Home");
		// Adds an activity of the notes package with MAIN, HOME and DEFAULT, so it resolves as the
		// home screen.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(home);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_HOME);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(home, filter);
		InputMethodManager imm = (InputMethodManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The enabled input methods hold one keyboard from the other package, which makes that
		// package an input method.
		shadowOf(imm).setEnabledInputMethodInfoList(
				List.of(new InputMethodInfo("com.twitter.android", "com.twitter.android.Keyboard", "Keyboard", null)));
		tabs = openMainScreen();

		// Tapping either box must leave it unchecked and show a toast giving the reason.
		CheckBox notes = check(0, "Notes");
		assertFalse(notes.isChecked());
		assertEquals("Notes is the home screen and cannot be changed", ShadowToast.getTextOfLatestToast());
		CheckBox twitter = check(0, "Twitter");
		assertFalse(twitter.isChecked());
		assertEquals("Twitter is an input method and cannot be changed", ShadowToast.getTextOfLatestToast());
	}

	/** Taps the check box on the app's row of the tab's list. */
	private CheckBox check(int position, String label) {
		ListView list = page(tabs, position).getListView();
		// Rows appear only after the list has loaded, so the looper is turned until the labelled
		// row shows.
		View row = waitFor(() -> row(list, label));
		CheckBox box = row.findViewById(R.id.cb_item_selected);
		box.performClick();
		// Idles the looper so the click's effects, such as a refusal toast, run before the caller
		// checks them.
		shadowOf(Looper.getMainLooper()).idle();
		return box;
	}
}
