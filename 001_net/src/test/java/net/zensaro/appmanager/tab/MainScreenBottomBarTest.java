package net.zensaro.appmanager.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ListView;

import com.ixvitro.appkiller.StorageUtil;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MainScreenBottomBarTest {
	@Rule
	public TemporaryFolder received = new TemporaryFolder();
	private HttpServer backend;
	private AppTabActivity tabs;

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
	public void disableTurnsTheCheckedVendorAppOffThroughTheRootShell() throws Exception {
		openMainScreen();
		check(1, "Play Store");
		page(1).getView().findViewById(R.id.btn_left_button).performClick();
		waitFor(() -> "1 apps disabled".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1 apps disabled", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("pm disable com.android.vending"), DevicePackages.sync());
	}

	@Test
	public void backupCopiesTheCheckedUserApp() throws Exception {
		openMainScreen();
		check(0, "Notes");
		page(0).getView().findViewById(R.id.btn_right_button).performClick();
		waitFor(() -> "1 apps backed up".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1 apps backed up", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(StorageUtil.getSdcardWritablePath(), "uusafe/com.example.notes12/base.apk_uusafe").isFile());
	}

	@Test
	public void greenAppliesPowerSavingToTheCheckedApps() throws Exception {
		openMainScreen();
		check(0, "WhatsApp");
		page(0).getView().findViewById(R.id.btn_more).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.tv_backup).performClick();
		waitFor(() -> "Power saving applied to 1 apps".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Power saving applied to 1 apps", ShadowToast.getTextOfLatestToast());
		// its auto start (the boot receiver) is turned off through the root shell
		assertEquals(List.of("pm disable com.whatsapp/com.whatsapp.BootReceiver"), DevicePackages.sync());
	}

	@Test
	public void homeScreenAndInputMethodCannotBeChecked() {
		ComponentName home = new ComponentName("com.example.notes", "com.example.notes.Home");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(home);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_HOME);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(home, filter);
		InputMethodManager imm = (InputMethodManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		shadowOf(imm).setEnabledInputMethodInfoList(
				List.of(new InputMethodInfo("com.twitter.android", "com.twitter.android.Keyboard", "Keyboard", null)));
		openMainScreen();

		CheckBox notes = check(0, "Notes");
		assertFalse(notes.isChecked());
		assertEquals("Notes is the home screen and cannot be changed", ShadowToast.getTextOfLatestToast());
		CheckBox twitter = check(0, "Twitter");
		assertFalse(twitter.isChecked());
		assertEquals("Twitter is an input method and cannot be changed", ShadowToast.getTextOfLatestToast());
	}

	private void openMainScreen() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent intent = waitFor(() -> shadowOf(splash).getNextStartedActivity());
		tabs = Robolectric.buildActivity(AppTabActivity.class, intent).setup().get();
	}

	private ListFragment page(int position) {
		ViewPager pager = tabs.findViewById(R.id.pager);
		return (ListFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
	}

	/** Taps the check box on the app's row of the tab's list. */
	private CheckBox check(int position, String label) {
		ListView list = page(position).getListView();
		View row = waitFor(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				if (label.equals(((AppInfo) list.getChildAt(i).getTag()).label)) {
					return list.getChildAt(i);
				}
			}
			return null;
		});
		CheckBox box = row.findViewById(R.id.cb_item_selected);
		box.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return box;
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
