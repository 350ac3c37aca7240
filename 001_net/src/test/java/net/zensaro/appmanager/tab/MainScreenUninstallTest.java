/*
 * Selects the Notes row in the User tab and presses the uninstall button. It then follows the
 * removal to the device commands, the toast, the remaining list, the root layout and the
 * recycle-bin records. The class's own waitFor passes TestSupport.waitFor a step that draws the
 * window's decor view on every poll, so the screen's animations advance while the test waits.
 */
package net.zensaro.appmanager.tab;

import static net.zensaro.appmanager.TestSupport.labels;
import static net.zensaro.appmanager.TestSupport.page;
import static net.zensaro.appmanager.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvitro.sysinfo.appinfo.AppRecord;
import com.ixvitro.sysinfo.appinfo.AppInfoProvider;

import net.zensaro.appmanager.R;
import net.zensaro.appmanager.TestSupport.OnMainScreen;
import net.zensaro.appmanager.TestSupport;
import net.zensaro.host.DevicePackages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MainScreenUninstallTest extends OnMainScreen {

	@Test
	public void uninstalledUserAppLeavesTheListAndFliesToTheRecycleBin() throws Exception {
		ListView list = page(tabs, 0).getListView();
		waitFor(() -> row(list, "Notes") != null);
		row(list, "Notes").findViewById(R.id.cb_item_selected).performClick();
		// Ticking the row's checkbox updates the selection counter to 1.
		assertEquals("1", ((TextView) tabs.findViewById(R.id.tv_app_choice_count)).getText().toString());

		// The count is taken before the button press, so the later equality requires that
		// everything the uninstall flow adds to the root layout is gone again.
		int rootChildren = tabs.rootLayout.getChildCount();
		tabs.findViewById(R.id.btn_left_button).performClick();
		List<String> applied = new ArrayList<>();
		// Commands from each sync call are collected across polls, since the uninstall may show up
		// in any of them.
		waitFor(() -> {
			try {
				applied.addAll(DevicePackages.sync());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return applied.contains("pm uninstall com.example.notes");
		});
		waitFor(() -> "Notes uninstalled".equals(ShadowToast.getTextOfLatestToast()));

		waitFor(() -> labels(list).size() == 3);
		assertEquals(List.of("WhatsApp", "Chrome", "Twitter"), labels(list));
		assertFalse(tabs.loadingDialog.isShowing());
		assertEquals(rootChildren, tabs.rootLayout.getChildCount());
		List<String> recycled = new ArrayList<>();
		// The recycle bin's records must list only the uninstalled Notes package.
		for (AppRecord record : new AppInfoProvider(tabs).queryUninstalledRecords()) {
			recycled.add(record.packageName);
		}
		assertEquals(List.of("com.example.notes"), recycled);
	}

	/** Runs the main looper, drawing the screen's frames (animations move with them), until the probe answers or 10 s pass. */
	private <T> T waitFor(Supplier<T> probe) {
		// The pixels drawn into the ARGB_8888 bitmap are never read; drawing the frame is all that
		// matters.
		return TestSupport.waitFor(probe, () -> {
			if (tabs != null) {
				View decor = tabs.getWindow().getDecorView();
				decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
			}
		});
	}
}
