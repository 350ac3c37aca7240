/*
 * Drives AppTabActivity in Robolectric through its toolbar buttons, its overflow popup, the menu
 * and back keys, and an update intent. Each test builds the activity from the intent kept in setUp
 * and clicks views by id. It then reads the outcome from the shadow's started-activity queue, the
 * latest popup window, the latest toast or the latest dialog. Those shadows report only the most
 * recent item, so each assertion follows directly after the click that caused it.
 */
package net.zensaro.appmanager.tab;

import static net.zensaro.appmanager.TestSupport.page;
import static net.zensaro.appmanager.TestSupport.splash;
import static net.zensaro.appmanager.TestSupport.text;
import static net.zensaro.appmanager.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.view.KeyEvent;
import android.widget.PopupWindow;

import net.zensaro.appmanager.AboutActivity;
import net.zensaro.appmanager.FAQActivity;
import net.zensaro.appmanager.FeedbackActivity;
import net.zensaro.appmanager.HistoryMainActivity;
import net.zensaro.appmanager.R;
import net.zensaro.appmanager.SearchAppsActivity;
import net.zensaro.appmanager.SettingsActivity;
import net.zensaro.appmanager.TestSupport.OnDevice;
import net.zensaro.appmanager.usage.UpdateInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen's toolbar, overflow menu, back key and update intent. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenMenuTest extends OnDevice {
	private Intent tabsIntent;

	@Before
	public void setUp() throws Exception {
		// Every buildActivity call in this class uses this intent; the update test copies it
		// before adding its extras.
		tabsIntent = splash();
	}

	@Test
	public void toolbarOpensSearchAndTheRecycleBinWhoseOkRefreshesTheLists() {
		AppTabActivity tabs = Robolectric.buildActivity(AppTabActivity.class, tabsIntent).setup().get();
		tabs.findViewById(R.id.ab_search).performClick();
		// getNextStartedActivity takes the intent off the shadow's queue, so the recycle-bin click
		// below is read as the next one.
		assertEquals(SearchAppsActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());

		tabs.findViewById(R.id.ab_recycle).performClick();
		ShadowActivity.IntentForResult history = shadowOf(tabs).getNextStartedActivityForResult();
		assertEquals(HistoryMainActivity.class.getName(), history.intent.getComponent().getClassName());
		assertEquals(1, history.requestCode);
		ListFragment user = page(tabs, 0);
		// The list must first finish its pending layout, so that isLayoutRequested being true
		// afterwards can only come from the OK result refreshing it.
		waitFor(() -> !user.getListView().isLayoutRequested());
		shadowOf(tabs).receiveResult(history.intent, Activity.RESULT_OK, null);
		assertTrue(user.getListView().isLayoutRequested());
	}

	@Test
	public void overflowMenuTogglesAndOpensItsScreens() {
		// With checkActivities on, starting an activity that cannot be resolved fails instead of
		// being recorded, so each menu target must be a declared screen.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		AppTabActivity tabs = Robolectric.buildActivity(AppTabActivity.class, tabsIntent).setup().get();
		tabs.findViewById(R.id.ab_more).performClick();
		assertTrue(latestPopup().isShowing());
		tabs.findViewById(R.id.ab_more).performClick();
		assertFalse(latestPopup().isShowing());
		// The hardware menu key goes straight to onKeyDown and must toggle the same popup as the
		// toolbar button.
		tabs.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertTrue(latestPopup().isShowing());
		tabs.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertFalse(latestPopup().isShowing());

		// items and screens are parallel arrays: items[i] must open screens[i], so both keep the
		// same order and length.
		int[] items = {R.id.menu_settings, R.id.menuFeedback, R.id.menuFAQ, R.id.menuAbout};
		Class<?>[] screens = {SettingsActivity.class, FeedbackActivity.class, FAQActivity.class, AboutActivity.class};
		for (int i = 0; i < items.length; i++) {
			tabs.findViewById(R.id.ab_more).performClick();
			latestPopup().getContentView().findViewById(items[i]).performClick();
			assertFalse(latestPopup().isShowing());
			assertEquals(screens[i].getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
		}
		// no app store answers the market page
		tabs.findViewById(R.id.ab_more).performClick();
		latestPopup().getContentView().findViewById(R.id.menuPraise).performClick();
		assertEquals("No app store was found", ShadowToast.getTextOfLatestToast());

		tabs.findViewById(R.id.ab_more).performClick();
		latestPopup().getContentView().findViewById(R.id.menuUpdate).performClick();
		assertFalse(latestPopup().isShowing());
		// Only the loading dialog's state and text are checked; the test never waits for an answer
		// to the update check.
		assertTrue(tabs.loadingDialog.isShowing());
		assertEquals("Checking for updates…", text(tabs.loadingDialog, R.id.dialog_content));
	}

	@Test
	public void backLeavesOnlyWhenPressedTwiceWithinTwoSeconds() {
		AppTabActivity tabs = Robolectric.buildActivity(AppTabActivity.class, tabsIntent).setup().get();
		// The first press only shows a toast. The second press is sent at once, well inside the
		// two-second window, and finishes the activity.
		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
		assertFalse(tabs.isFinishing());
		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(tabs.isFinishing());
	}

	@Test
	public void updateIntentOpensTheUpdateDialogAtLaunchAndLater() {
		UpdateInfo info = new UpdateInfo();
		info.versionName = "1.1";
		info.message = "Faster lists";
		// MSG_CODE 1 together with an UpdateInfo under NOTIFICATION_OBJ is what the activity
		// answers with the update dialog. Copying tabsIntent keeps its other extras.
		Intent update = new Intent(tabsIntent).putExtra("MSG_CODE", 1).putExtra("NOTIFICATION_OBJ", info);
		ActivityController<AppTabActivity> controller = Robolectric.buildActivity(AppTabActivity.class, update).setup();
		assertUpdateDialog();
		ShadowDialog.getLatestDialog().dismiss();

		// newIntent delivers the same intent to the running activity, so both the launch path and
		// the new-intent path must show the dialog.
		controller.newIntent(update);
		assertUpdateDialog();
	}

	/**
	 * The content is versionName and message joined by CRLF: 1.1 and Faster lists give
	 * 1.1\r\nFaster lists.
	 */
	private static void assertUpdateDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("New version", text(dialog, R.id.dialog_title));
		assertEquals("1.1\r\nFaster lists", text(dialog, R.id.dialog_content));
	}

	/**
	 * The popup is fetched again on every call, so each call sees whichever popup was shown last.
	 */
	private static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}
}
