/*
 * Sets the notification app-ops for two user packages and opens the main screen. It then refreshes
 * both packages by two routes: a package-replaced broadcast and a direct refreshAppSize call. Once
 * both appsByPackage entries have been replaced by new objects, each app's detail screen is opened
 * from the User tab. Its auto-start checkbox and notification switch are then compared with the
 * state set up earlier.
 */
package net.zensaro.appmanager.tab;

import static net.zensaro.appmanager.TestSupport.openMainScreen;
import static net.zensaro.appmanager.TestSupport.page;
import static net.zensaro.appmanager.TestSupport.row;
import static net.zensaro.appmanager.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;

import net.zensaro.appmanager.AppDetailActivity;
import net.zensaro.appmanager.R;
import net.zensaro.appmanager.TestSupport.OnDevice;
import net.zensaro.appmanager.usage.AppInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A refreshed entry (loader 4 and 14) keeps its auto-start state; the notification state goes to position. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MainScreenRefreshTest extends OnDevice {
	private AppTabActivity tabs;

	@Before
	public void setUp() throws Exception {
		// the phone blocks WhatsApp's notifications; Notes keeps the default (allowed)
		assertEquals(0, new ProcessBuilder("appops", "set", "com.whatsapp", "POST_NOTIFICATION", "ignore").start().waitFor());
		assertEquals(0, new ProcessBuilder("appops", "set", "com.example.notes", "POST_NOTIFICATION", "default").start().waitFor());
		tabs = openMainScreen();
	}

	@Test
	public void refreshedAppsShowTheirAutoStartAndNotificationStates() {
		// The current objects are kept so that the wait below can spot refreshed entries by
		// identity, because a refresh puts a new object under the key.
		AppInfo whatsApp = tabs.appManager.appsByPackage.get("com.whatsapp");
		AppInfo notes = tabs.appManager.appsByPackage.get("com.example.notes");
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED,
				Uri.fromParts("package", "com.whatsapp", null)));
		tabs.refreshAppSize("com.example.notes");
		// Both packages are awaited, since the broadcast and refreshAppSize finish independently
		// and in no fixed order.
		waitFor(() -> tabs.appManager.appsByPackage.get("com.whatsapp") != whatsApp
				&& tabs.appManager.appsByPackage.get("com.example.notes") != notes);

		// WhatsApp's boot receiver is enabled: its auto start shows as allowed, its notifications as blocked
		Activity detail = openDetail("WhatsApp");
		assertEquals(View.VISIBLE, detail.findViewById(R.id.cb_banned_start).getVisibility());
		// An unchecked banned-start box means auto start is allowed.
		assertFalse(((CheckBox) detail.findViewById(R.id.cb_banned_start)).isChecked());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_stop_notification).getVisibility());
		// A checked box reflects the ignore mode set in setUp.
		assertTrue(((CheckBox) detail.findViewById(R.id.cb_stop_notification)).isChecked());
		// Notes has no boot receiver: no auto-start switch; its notifications are allowed
		detail = openDetail("Notes");
		assertEquals(View.GONE, detail.findViewById(R.id.cb_banned_start).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_stop_notification).getVisibility());
		assertFalse(((CheckBox) detail.findViewById(R.id.cb_stop_notification)).isChecked());
	}

	/** Taps the app's row in the User tab and starts the detail screen it asks for. */
	private Activity openDetail(String label) {
		// Robolectric records a started activity but does not launch it, so the recorded intent is
		// used to build the detail screen here.
		row(page(tabs, 0).getListView(), label).performClick();
		Intent intent = shadowOf(tabs).getNextStartedActivity();
		assertEquals(AppDetailActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(AppDetailActivity.class, intent).setup().get();
	}
}
