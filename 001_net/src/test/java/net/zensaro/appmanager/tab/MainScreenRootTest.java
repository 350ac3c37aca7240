/*
 * Checks the main screen's non-root path. After a fresh package install and openMainScreen, the
 * root_tips banner must be visible with the not-rooted message, and no dialog may have been shown
 * at all.
 */
package net.zensaro.appmanager.tab;

import static net.zensaro.appmanager.TestSupport.openMainScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import net.zensaro.appmanager.R;
import net.zensaro.host.DevicePackages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenRootTest {

	@Test
	public void withoutSuUnderSystemTheRootTipsBannerShows() throws Exception {
		DevicePackages.install();
		AppTabActivity tabs = openMainScreen();

		TextView banner = tabs.findViewById(R.id.root_tips);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals("This phone is not rooted: uninstalling, stopping and power saving are not available.",
				banner.getText().toString());
		// the rooted branch's dialog does not show
		assertNull(ShadowDialog.getLatestDialog());
	}
}
