package net.zensaro.appmanager.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvitro.sysinfo.appinfo.AppRecord;
import com.ixvitro.sysinfo.appinfo.AppInfoProvider;
import com.sun.net.httpserver.HttpServer;

import net.zensaro.appmanager.R;
import net.zensaro.appmanager.SplashActivity;
import net.zensaro.appmanager.usage.AppInfo;
import net.zensaro.backend.BackendStub;
import net.zensaro.host.DevicePackages;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MainScreenUninstallTest {
	@Rule
	public TemporaryFolder received = new TemporaryFolder();
	private HttpServer backend;
	private AppTabActivity tabs;

	@Before
	public void setUp() throws Exception {
		backend = BackendStub.start(new File("../stubs/backend/published"), received.getRoot(), 80);
		DevicePackages.install();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent intent = waitFor(() -> shadowOf(splash).getNextStartedActivity());
		tabs = Robolectric.buildActivity(AppTabActivity.class, intent).setup().get();
	}

	@After
	public void tearDown() {
		backend.stop(0);
	}

	@Test
	public void uninstalledUserAppLeavesTheListAndFliesToTheRecycleBin() throws Exception {
		ListView list = userList();
		waitFor(() -> row(list, "Notes") != null);
		row(list, "Notes").findViewById(R.id.cb_item_selected).performClick();
		assertEquals("1", ((TextView) tabs.findViewById(R.id.tv_app_choice_count)).getText().toString());

		int rootChildren = tabs.rootLayout.getChildCount();
		tabs.findViewById(R.id.btn_left_button).performClick();
		List<String> applied = new ArrayList<>();
		waitFor(() -> {
			try {
				applied.addAll(DevicePackages.sync());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return applied.contains("pm uninstall com.example.notes");
		});
		waitFor(() -> "Notes moved to the recycle bin".equals(ShadowToast.getTextOfLatestToast()));

		waitFor(() -> labels(list).size() == 3);
		assertEquals(List.of("WhatsApp", "Chrome", "Twitter"), labels(list));
		assertFalse(tabs.loadingDialog.isShowing());
		assertEquals(rootChildren, tabs.rootLayout.getChildCount());
		List<String> recycled = new ArrayList<>();
		for (AppRecord record : new AppInfoProvider(tabs).queryUninstalledRecords()) {
			recycled.add(record.packageName);
		}
		assertEquals(List.of("com.example.notes"), recycled);
	}

	private ListView userList() {
		ViewPager pager = tabs.findViewById(R.id.pager);
		return ((ListFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0)).getListView();
	}

	private static View row(ListView list, String label) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (label.equals(((AppInfo) list.getChildAt(i).getTag()).label)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** The labels of the rows the list shows. */
	private static List<String> labels(ListView list) {
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			labels.add(((AppInfo) list.getChildAt(i).getTag()).label);
		}
		return labels;
	}

	/** Runs the main looper, drawing the screen's frames (animations move with them), until the probe answers or 10 s pass. */
	private <T> T waitFor(Supplier<T> probe) {
		long deadline = System.currentTimeMillis() + 10000;
		T value;
		while (((value = probe.get()) == null || Boolean.FALSE.equals(value)) && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (tabs != null) {
				View decor = tabs.getWindow().getDecorView();
				decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
			}
			LockSupport.parkNanos(10_000_000L);
		}
		return value;
	}
}
