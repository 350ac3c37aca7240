package net.zensaro.appmanager.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import net.zensaro.appmanager.AppDetailActivity;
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
import java.util.concurrent.locks.LockSupport;
import java.util.function.Supplier;

/** A refreshed entry (loader 4 and 14) keeps its auto-start state; the notification state goes to position. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MainScreenRefreshTest {
	@Rule
	public TemporaryFolder received = new TemporaryFolder();
	private HttpServer backend;
	private AppTabActivity tabs;

	@Before
	public void setUp() throws Exception {
		backend = BackendStub.start(new File("../stubs/backend/published"), received.getRoot(), 80);
		DevicePackages.install();
		// the phone blocks WhatsApp's notifications; Notes keeps the default (allowed)
		assertEquals(0, new ProcessBuilder("appops", "set", "com.whatsapp", "POST_NOTIFICATION", "ignore").start().waitFor());
		assertEquals(0, new ProcessBuilder("appops", "set", "com.example.notes", "POST_NOTIFICATION", "default").start().waitFor());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent intent = waitFor(() -> shadowOf(splash).getNextStartedActivity());
		tabs = Robolectric.buildActivity(AppTabActivity.class, intent).setup().get();
	}

	@After
	public void tearDown() {
		backend.stop(0);
	}

	@Test
	public void refreshedAppsShowTheirAutoStartAndNotificationStates() {
		AppInfo whatsApp = tabs.appManager.appsByPackage.get("com.whatsapp");
		AppInfo notes = tabs.appManager.appsByPackage.get("com.example.notes");
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED,
				Uri.fromParts("package", "com.whatsapp", null)));
		tabs.refreshAppSize("com.example.notes");
		waitFor(() -> tabs.appManager.appsByPackage.get("com.whatsapp") != whatsApp
				&& tabs.appManager.appsByPackage.get("com.example.notes") != notes);

		// WhatsApp's boot receiver is enabled: its auto start shows as allowed, its notifications as blocked
		Activity detail = openDetail("WhatsApp");
		assertEquals(View.VISIBLE, detail.findViewById(R.id.cb_banned_start).getVisibility());
		assertFalse(((CheckBox) detail.findViewById(R.id.cb_banned_start)).isChecked());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_stop_notification).getVisibility());
		assertTrue(((CheckBox) detail.findViewById(R.id.cb_stop_notification)).isChecked());
		// Notes has no boot receiver: no auto-start switch; its notifications are allowed
		detail = openDetail("Notes");
		assertEquals(View.GONE, detail.findViewById(R.id.cb_banned_start).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_stop_notification).getVisibility());
		assertFalse(((CheckBox) detail.findViewById(R.id.cb_stop_notification)).isChecked());
	}

	/** Taps the app's row in the User tab and starts the detail screen it asks for. */
	private Activity openDetail(String label) {
		ViewPager pager = tabs.findViewById(R.id.pager);
		ListView list = ((ListFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0)).getListView();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (label.equals(((AppInfo) list.getChildAt(i).getTag()).label)) {
				list.getChildAt(i).performClick();
			}
		}
		Intent intent = shadowOf(tabs).getNextStartedActivity();
		assertEquals(AppDetailActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(AppDetailActivity.class, intent).setup().get();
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
