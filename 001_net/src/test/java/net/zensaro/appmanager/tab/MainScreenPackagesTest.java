package net.zensaro.appmanager.tab;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MainScreenPackagesTest {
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
	public void appsInstalledOrRemovedWhileTheScreenIsOpenJoinOrLeaveTheirTabs() throws Exception {
		ListView user = list(0);
		ListView vendor = list(1);
		waitFor(() -> labels(vendor).size() == 3);

		DevicePackages.install("com.example.game|Game|1.0|10|user|size=1048576/0/0");
		phoneSends(Intent.ACTION_PACKAGE_ADDED, "com.example.game");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.google.android.gm");
		phoneSends(Intent.ACTION_PACKAGE_REMOVED, "com.google.android.gm");

		waitFor(() -> labels(user).contains("Game") && !labels(vendor).contains("Gmail"));
		assertEquals(List.of("WhatsApp", "Chrome", "Game", "Notes", "Twitter"), labels(user));
		assertEquals(List.of("Play Store", "FM Radio"), labels(vendor));
	}

	private static void phoneSends(String action, String pkg) {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action, Uri.fromParts("package", pkg, null)));
	}

	private ListView list(int position) {
		ViewPager pager = tabs.findViewById(R.id.pager);
		return ((ListFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(position)).getListView();
	}

	/** The labels of the rows the list shows. */
	private static List<String> labels(ListView list) {
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			labels.add(((AppInfo) list.getChildAt(i).getTag()).label);
		}
		return labels;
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
