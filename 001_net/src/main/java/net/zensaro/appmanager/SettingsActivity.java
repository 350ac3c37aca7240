/*
 * Settings screen with four check boxes whose states come from GreenPrefs. The second box is
 * disabled, with its own drawable, when the first is unchecked at load time. The status bar row
 * becomes visible only on API level above 17 when RootServiceClient connects. Returning with
 * request code 1 matches the status bar box to whether the notification listener is enabled. The
 * storage line shows BackupHelper's backup directory.
 */
package net.zensaro.appmanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixvitro.appkiller.BackupHelper;
import com.app.green.GreenPrefs;

import net.zensaro.appmanager.utils.NotificationUtils;
import net.zensaro.root.RootServiceClient;

public class SettingsActivity extends Activity implements View.OnClickListener {
    
    private CheckBox sleepCheckBox;
    CheckBox  appSleepCheckBox;
    private CheckBox statusBarCheckBox;
    private CheckBox autoBootCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setupViews();
    }

    private void setupViews() {
        findViewById(R.id.iv_close).setOnClickListener(this);
        TextView storageText = (TextView) findViewById(R.id.tv_storage);
        // Shows the backup directory path as text.
        storageText.setText(BackupHelper.getBackupDir(this));
        sleepCheckBox = (CheckBox) findViewById(R.id.cb_setting_sleep);
        appSleepCheckBox = (CheckBox) findViewById(R.id.cb_app_sleep);
        statusBarCheckBox = (CheckBox) findViewById(R.id.cb_app_statusbar);
        autoBootCheckBox = (CheckBox) findViewById(R.id.cb_app_autoboot);
        // The saved states are applied before any listener is attached, so these initial
        // setChecked calls do not trigger the listeners.
        loadSettings();
        
        sleepCheckBox.setOnCheckedChangeListener(new SleepSwitchListener(this));
        appSleepCheckBox.setOnCheckedChangeListener(new NotifySwitchListener(this));
        statusBarCheckBox.setOnCheckedChangeListener(new PermissionSwitchListener(this));
        autoBootCheckBox.setOnCheckedChangeListener(new ToggleSwitchListener(this));
        // The status bar row shows only when both the API level and the root connection allow it;
        // otherwise it stays as the layout sets it.
        if (Build.VERSION.SDK_INT > 17) {
            RootServiceClient rootManager = RootServiceClient.getInstance(getApplicationContext());
            if (rootManager.connectWithFallback()) {
                findViewById(R.id.rl_app_statusbar_setting).setVisibility(View.VISIBLE);
            } 
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored. setChecked here can trigger PermissionSwitchListener,
        // because that listener is already attached.
        if (requestCode != 1) {
        } else if (NotificationUtils.isNotificationListenerEnabled(this)) {
            statusBarCheckBox.setChecked(true);
            // An enabled listener checks the box and stores true; otherwise the box goes back to
            // the stored value.
            GreenPrefs.setNotifyTip(getApplicationContext(), true);
        } else {
            statusBarCheckBox.setChecked(GreenPrefs.isNotifyTip(this));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                finish();
            default:
                break;
        }
    }

    private void loadSettings() {
        boolean greenEnabled = GreenPrefs.isGreenWork(this);
        sleepCheckBox.setChecked(greenEnabled);
        // Only disables the box; nothing in this method enables it again.
        if (!greenEnabled) {
            appSleepCheckBox.setEnabled(false);
            appSleepCheckBox.setButtonDrawable(R.drawable.ic_setting_disable_checkbox_selector);
        }
        appSleepCheckBox.setChecked(GreenPrefs.isGreenTip(this));
        statusBarCheckBox.setChecked(GreenPrefs.isNotifyTip(this));
        autoBootCheckBox.setChecked(GreenPrefs.isAutoStartTip(this));
    }
}
