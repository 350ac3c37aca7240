/*
 * Checks that package broadcasts received while the main screen is open update its tabs.
 * Installing a user package must add it to the User list, and deleting a package must drop it from
 * the Vendor list. Each change is first made to the package state and only then announced with
 * phoneSends, and tabs comes from OnMainScreen.
 */
package net.zensaro.appmanager.tab;

import static net.zensaro.appmanager.TestSupport.labels;
import static net.zensaro.appmanager.TestSupport.page;
import static net.zensaro.appmanager.TestSupport.phoneSends;
import static net.zensaro.appmanager.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import net.zensaro.appmanager.TestSupport.OnMainScreen;
import net.zensaro.host.DevicePackages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MainScreenPackagesTest extends OnMainScreen {

	@Test
	public void appsInstalledOrRemovedWhileTheScreenIsOpenJoinOrLeaveTheirTabs() throws Exception {
		ListView user = page(tabs, 0).getListView();
		ListView vendor = page(tabs, 1).getListView();
		// The Vendor list must be fully loaded first, so the changes below act on a finished list
		// instead of racing its first load.
		waitFor(() -> labels(vendor).size() == 3);

		DevicePackages.install("com.example.game|Game|1.0|10|user|size=1048576/0/0");
		phoneSends(Intent.ACTION_PACKAGE_ADDED, "com.example.game");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.google.android.gm");
		phoneSends(Intent.ACTION_PACKAGE_REMOVED, "com.google.android.gm");

		// Both conditions are awaited together, since the added and removed broadcasts may be
		// applied in either order.
		waitFor(() -> labels(user).contains("Game") && !labels(vendor).contains("Gmail"));
		// Game is placed between existing rows rather than appended, so an added entry is put in
		// sort order.
		assertEquals(List.of("WhatsApp", "Chrome", "Game", "Notes", "Twitter"), labels(user));
		assertEquals(List.of("Play Store", "FM Radio"), labels(vendor));
	}
}
