package net.zensaro.appmanager.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import net.zensaro.appmanager.R;
import net.zensaro.appmanager.SplashActivity;
import net.zensaro.host.DevicePackages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class MainScreenRootTest {

	@Test
	public void withoutSuUnderSystemTheRootTipsBannerShows() throws Exception {
		DevicePackages.install();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent intent = waitFor(() -> shadowOf(splash).getNextStartedActivity());
		AppTabActivity tabs = Robolectric.buildActivity(AppTabActivity.class, intent).setup().get();

		TextView banner = tabs.findViewById(R.id.root_tips);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals("This phone is not rooted: uninstalling, stopping and power saving are not available.",
				banner.getText().toString());
		// the rooted branch's dialog does not show
		assertNull(ShadowDialog.getLatestDialog());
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
