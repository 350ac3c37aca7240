/*
 * Drives the settings screen under Robolectric and checks that each check box writes its flag
 * through GreenPrefs. The first test flips the power-saving box on, off and on again. It checks
 * that the dependent tip box is enabled only while that box is on, and that turning it off shows
 * the close-tips toast. The second test checks that the status-bar box opens the system's
 * notification listener settings. The box ends checked only if, when the result comes back, the
 * app's NotificationMonitorService is listed as an enabled listener.
 */
package net.zensaro.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.TextView;

import com.app.green.GreenPrefs;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void settingsSwitchesStoreTheirFlagsAndShowTheBackupFolder() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(((TextView) settings.findViewById(R.id.tv_storage)).getText().toString().endsWith("/uusafe/"));

        CheckBox green = settings.findViewById(R.id.cb_setting_sleep);
        CheckBox greenTip = settings.findViewById(R.id.cb_app_sleep);
        // The box starts from whatever is stored, so it is clicked only when unchecked, giving a
        // known "on" state before the off-click is checked.
        if (!green.isChecked()) {
            green.performClick();
        }
        assertTrue(GreenPrefs.isGreenWork(settings));
        assertTrue(greenTip.isEnabled());
        green.performClick();
        assertFalse(GreenPrefs.isGreenWork(settings));
        assertFalse(greenTip.isEnabled());
        assertEquals(settings.getString(R.string.settings_app_sleep_close_tips), ShadowToast.getTextOfLatestToast());
        // Turns the power-saving box back on, leaving the tip box enabled for the clicks that
        // follow.
        green.performClick();

        // The expected flag is the inverse of the box's state before the click, so the check holds
        // whichever way the stored value started.
        boolean tip = greenTip.isChecked();
        greenTip.performClick();
        assertEquals(!tip, GreenPrefs.isGreenTip(settings));

        CheckBox autoStartTip = settings.findViewById(R.id.cb_app_autoboot);
        boolean autoTip = autoStartTip.isChecked();
        autoStartTip.performClick();
        assertEquals(!autoTip, GreenPrefs.isAutoStartTip(settings));
    }

    @Test
    public void statusBarSwitchOpensListenerSettingsUntilTheListenerIsEnabled() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(settings);
        CheckBox statusBar = settings.findViewById(R.id.cb_app_statusbar);
        assertFalse(statusBar.isChecked());

        statusBar.performClick();
        ShadowActivity.IntentForResult opened = shadow.getNextStartedActivityForResult();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", opened.intent.getAction());
        assertFalse(GreenPrefs.isNotifyTip(settings));
        // A cancelled result with the listener still not enabled must leave the box unchecked.
        shadow.receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
        assertFalse(statusBar.isChecked());

        statusBar.performClick();
        opened = shadow.getNextStartedActivityForResult();
        // Lists package/NotificationMonitorService among the enabled notification listeners before
        // the result is delivered, so the check made on return finds it.
        Settings.Secure.putString(settings.getContentResolver(), "enabled_notification_listeners",
                settings.getPackageName() + "/" + NotificationMonitorService.class.getName());
        shadow.receiveResult(opened.intent, Activity.RESULT_OK, null);
        assertTrue(statusBar.isChecked());
        assertTrue(GreenPrefs.isNotifyTip(settings));
    }
}
