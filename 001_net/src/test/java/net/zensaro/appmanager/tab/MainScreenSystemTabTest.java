/*
 * Opens the System tab by clicking its strip entry, then installs a system package and removes a
 * user package while the screen is open. Both lists must change: the System list gains Clock and
 * the User list loses the removed package. This shows that each tab keeps applying its own changes
 * after another tab has been selected.
 */
package net.zensaro.appmanager.tab;

import static net.zensaro.appmanager.TestSupport.labels;
import static net.zensaro.appmanager.TestSupport.page;
import static net.zensaro.appmanager.TestSupport.phoneSends;
import static net.zensaro.appmanager.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import net.zensaro.appmanager.R;
import net.zensaro.appmanager.TestSupport.OnMainScreen;
import net.zensaro.host.DevicePackages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** The System tab's list is announced to the update listener, and the refresh listener stays the User tab's. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MainScreenSystemTabTest extends OnMainScreen {

	@Test
	public void onceTheSystemTabIsOpenEachTabStillShowsItsOwnChanges() throws Exception {
		// The indicator's first child is the strip that holds one view per tab, so child 2 is the
		// System tab.
		ViewGroup strip = (ViewGroup) ((ViewGroup) tabs.findViewById(R.id.indicator)).getChildAt(0);
		strip.getChildAt(2).performClick();
		ListView user = page(tabs, 0).getListView();
		ListView system = page(tabs, 2).getListView();
		// Two system rows must be shown before any change, so the later lists differ only by the
		// broadcasts.
		waitFor(() -> labels(system).size() == 2);

		DevicePackages.install("com.oem.clock|Clock|1.0|1|system|size=1048576/0/0");
		phoneSends(Intent.ACTION_PACKAGE_ADDED, "com.oem.clock");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.twitter.android");
		phoneSends(Intent.ACTION_PACKAGE_REMOVED, "com.twitter.android");

		waitFor(() -> labels(system).contains("Clock") && !labels(user).contains("Twitter"));
		// The new system entry sorts first, ahead of Phone and Settings.
		assertEquals(List.of("Clock", "Phone", "Settings"), labels(system));
		assertEquals(List.of("WhatsApp", "Chrome", "Notes"), labels(user));
	}
}
