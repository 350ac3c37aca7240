/*
 * Verifies first-run handling of the main screen. After a fresh package install and one
 * openMainScreen call, three preference flags must hold their after-first-run values and exactly
 * one launcher shortcut to SplashActivity must be pinned. A second open, after the experience flag
 * is cleared, must neither set that flag again nor pin another shortcut.
 */
package net.zensaro.appmanager.tab;

import static net.zensaro.appmanager.TestSupport.openMainScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import net.zensaro.appmanager.SplashActivity;
import net.zensaro.appmanager.utils.PrefsManager;
import net.zensaro.host.DevicePackages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenFirstRunTest {

	@Test
	public void firstRunSetsItsPreferencesAndPinsTheLauncherShortcutOnce() throws Exception {
		DevicePackages.install();
		PrefsManager prefs = PrefsManager.getInstance(RuntimeEnvironment.getApplication());
		ShortcutManager shortcuts = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class);
		openMainScreen();

		// Each default passed to getBoolean is the opposite of the expected value, so the
		// assertion fails if the key was never written.
		assertFalse(prefs.getBoolean("FIRST_INSTALL", true));
		assertTrue(prefs.getBoolean("JOIN_EXPERIENCE", false));
		assertFalse(prefs.getBoolean("PHONE_ROOT_TIPS", true));
		List<ShortcutInfo> pinned = shortcuts.getPinnedShortcuts();
		assertEquals(1, pinned.size());
		assertEquals("App Manager", pinned.get(0).getShortLabel().toString());
		assertEquals("net.zensaro.appmanager.SplashActivity", pinned.get(0).getIntent().getComponent().getClassName());

		// the user leaves the experience program; the next start is no first run
		prefs.putBoolean("JOIN_EXPERIENCE", false);
		openMainScreen();
		assertFalse(prefs.getBoolean("JOIN_EXPERIENCE", true));
		// The count is still one, so a later start does not pin the shortcut again.
		assertEquals(1, shortcuts.getPinnedShortcuts().size());
	}
}
