package net.zensaro.appmanager.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import net.zensaro.appmanager.R;
import net.zensaro.appmanager.SplashActivity;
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

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTabsTest {
	@Rule
	public TemporaryFolder received = new TemporaryFolder();
	private HttpServer backend;

	@Before
	public void setUp() throws Exception {
		backend = BackendStub.start(new File("../stubs/backend/published"), received.getRoot(), 80);
		DevicePackages.install();
	}

	@After
	public void tearDown() {
		backend.stop(0);
	}

	@Test
	public void threeTabsFollowThePagerAndListTheirAppsWithSizes() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent intent = waitFor(() -> shadowOf(splash).getNextStartedActivity());
		AppTabActivity tabs = Robolectric.buildActivity(AppTabActivity.class, intent).setup().get();
		ViewPager pager = tabs.findViewById(R.id.pager);
		ViewGroup strip = (ViewGroup) ((ViewGroup) tabs.findViewById(R.id.indicator)).getChildAt(0);

		assertEquals(List.of("User", "Vendor", "System"), texts(strip));
		assertTrue(strip.getChildAt(0).isSelected());
		// sizes (code and data) come from the package-size observer; with no running process every
		// power level is 1, so the auto-start app leads, then the names
		waitFor(() -> rows(pager, 0).contains("Twitter 36.70 MB"));
		assertEquals(List.of("WhatsApp 62.91 MB", "Chrome 126 MB", "Notes 2.16 MB", "Twitter 36.70 MB"), rows(pager, 0));
		View userPage = page(pager, 0).getView();
		assertEquals(View.GONE, userPage.findViewById(R.id.pb_loading).getVisibility());
		assertEquals(View.GONE, userPage.findViewById(R.id.tv_empty).getVisibility());

		strip.getChildAt(2).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertTrue(strip.getChildAt(2).isSelected() && !strip.getChildAt(0).isSelected());
		assertEquals(List.of("Phone 16.25 MB Phone and mobile network services", "Settings 22.02 MB System settings"),
				rows(pager, 2));

		pager.setCurrentItem(1);
		assertTrue(strip.getChildAt(1).isSelected() && !strip.getChildAt(2).isSelected());
		waitFor(() -> rows(pager, 1).size() == 3);
		assertEquals(List.of("Play Store 71.30 MB Google Play Store", "Gmail 46.14 MB Google app", "FM Radio 3.28 MB FM radio"),
				rows(pager, 1));
	}

	private static ListFragment page(ViewPager pager, int position) {
		return (ListFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
	}

	/** The rows the tab's list draws: "label size description". */
	private static List<String> rows(ViewPager pager, int position) {
		ListView list = page(pager, position).getListView();
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			rows.add(String.join(" ", texts((ViewGroup) row)).trim());
		}
		return rows;
	}

	private static List<String> texts(ViewGroup group) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof ViewGroup) {
				texts.addAll(texts((ViewGroup) child));
			} else if (child instanceof TextView && child.getVisibility() == View.VISIBLE
					&& ((TextView) child).getText().length() > 0) {
				texts.add(((TextView) child).getText().toString());
			}
		}
		return texts;
	}

	private static <T> T waitFor(Supplier<T> probe) {
		long deadline = System.currentTimeMillis() + 10000;
		T value;
		while (((value = probe.get()) == null || Boolean.FALSE.equals(value)) && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			LockSupport.parkNanos(10_000_000L);
		}
		return value;
	}
}
