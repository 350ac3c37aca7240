/*
 * Starts SplashActivity on the test device and checks that it opens AppTabActivity and finishes
 * itself. The shared AppsState must then hold the installed apps split into main, secondary and
 * tertiary lists. A second splash must reuse that state: the object stored for a package is
 * identical before and after, which shows the apps were not loaded again.
 */
package net.zensaro.appmanager.tab;

import static net.zensaro.appmanager.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import net.zensaro.appmanager.SplashActivity;
import net.zensaro.appmanager.TestSupport.OnDevice;
import net.zensaro.appmanager.usage.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashTest extends OnDevice {

	@Test
	public void splashLoadsTheInstalledAppsIntoTheirTabsThenOpensTheMainScreen() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The next started activity is polled, because the splash starts the main screen only some
		// time after setup returns.
		Intent next = waitFor(() -> shadowOf(splash).getNextStartedActivity());
		assertEquals(AppTabActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		AppsState state = AppsState.getInstance(RuntimeEnvironment.getApplication());
		assertEquals(List.of("Chrome", "Notes", "Twitter", "WhatsApp"), labels(state.mainApps, true));
		// FM Radio is not in the app-type database: the backend's rule puts it in the Vendor tab
		waitFor(() -> state.secondaryApps.size() == 3);
		assertEquals(List.of("FM Radio: FM radio", "Gmail: Google app", "Play Store: Google Play Store"),
				labels(state.secondaryApps, false));
		assertEquals(List.of("Phone: Phone and mobile network services", "Settings: System settings"),
				labels(state.tertiaryApps, false));

		// loaded once: the next splash only sorts the lists (15) and opens the main screen again
		Object whatsApp = state.appsByPackage.get("com.whatsapp");
		SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(AppTabActivity.class.getName(),
				waitFor(() -> shadowOf(again).getNextStartedActivity()).getComponent().getClassName());
		// == is used on purpose: a reload would put a new object under the same key.
		assertTrue(whatsApp == state.appsByPackage.get("com.whatsapp"));
	}

	/**
	 * The labels are sorted so that the checks ignore list order. When labelOnly is false, the
	 * versionName is appended after a colon, as in FM Radio: FM radio.
	 */
	private static List<String> labels(List<?> apps, boolean labelOnly) {
		List<String> labels = new ArrayList<>();
		for (Object o : apps) {
			AppInfo app = (AppInfo) o;
			labels.add(labelOnly ? app.label : app.label + ": " + app.versionName);
		}
		labels.sort(null);
		return labels;
	}
}
