/*
 * Shows the details of one installed package and the actions that can be taken on it, keyed by the
 * package name passed in the launching intent. onCreate resolves an AppInfo from the shared
 * AppsState map, or loads it directly, and fills the header, size, battery, memory and usage
 * sections. Button taps either open a CustomDialog, start a worker thread, or queue the package
 * with KillQueueManager; kill and battery callbacks come back through the listener interfaces and
 * are routed to the UI thread. Four check boxes (auto start, sleep, notification and an aggregate
 * one) are kept consistent by the sync methods, and onResume re-reads their state each time the
 * screen returns.
 */
package net.zensaro.appmanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.green.AutoBootHelper;
import com.app.green.GreenApp;
import com.app.green.GreenPrefs;
import com.ixvitro.appkiller.DeviceAdminUtil;
import com.ixvitro.appkiller.KillListener;
import com.ixvitro.appkiller.KillQueueManager;
import com.ixvitro.appkiller.PackageQuery;
import com.ixvitro.batchuninstall.BatchFacade;
import com.ixvitro.sysinfo.SystemInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import net.zensaro.appmanager.records.LaunchRecordManager;
import net.zensaro.appmanager.prefs.ConfigStore;
import net.zensaro.appmanager.tracking.TrackingCodes;
import net.zensaro.appmanager.service.BatteryListener;
import net.zensaro.appmanager.service.BatteryMonitor;
import net.zensaro.appmanager.tab.AppsState;
import net.zensaro.appmanager.usage.AppInfo;
import net.zensaro.appmanager.usage.LaunchRecord;
import net.zensaro.appmanager.utils.AppInfoLoader;
import net.zensaro.appmanager.utils.AppUtil;
import net.zensaro.appmanager.utils.ClickThrottle;
import net.zensaro.appmanager.utils.EventRecorder;
import net.zensaro.appmanager.utils.MemoryUtils;
import net.zensaro.appmanager.utils.NotificationUtils;
import net.zensaro.appmanager.utils.StoreWhitelist;
import net.zensaro.appmanager.utils.UiUtils;
import net.zensaro.appmanager.view.CustomDialog;

public class AppDetailActivity extends Activity implements View.OnClickListener,
        KillListener, BatteryListener {

    /**
     * Resolved once in onCreate; nearly every later method reads it and assumes it is non-null,
     * which onCreate guarantees by finishing early otherwise.
     */
    AppInfo appInfo;

    String packageName;

    private ImageView appIcon;

    private TextView appNameText, appVersionText, describeText;

    CustomDialog dialog;

    PackageManager packageManager;

    AppsState appListManager;

    TextView dataSizeText, cacheSizeText;

    Button disableButton;

    private TextView codeSizeText;

    private TextView batteryPercentText;

    private TextView batteryLevelText;

    private ProgressBar batteryProgressSmall;

    private ProgressBar batteryProgressMiddle;

    private ProgressBar batteryProgressHigh;

    private LinearLayout bottomLayout;

    private FrameLayout batteryLayout;

    private RelativeLayout describeLayout;

    CheckBox autoStartCheck;

    private TextView autoStartText;

    ImageView autoStartIcon;

    /**
     * Created lazily on the first showMoreMenu call and reused afterwards, so its content view and
     * click wiring are set up only once.
     */
    private PopupWindow moreMenu;

    CheckBox sleepCheck;

    private RelativeLayout notificationLayout;

    ImageView sleepIcon;

    CheckBox notificationCheck;

    ImageView notificationIcon;

    CheckBox greenCheck;

    /**
     * Overwritten from AppsState.totalSize on every updateBatteryView call and used as the
     * denominator of the battery percentage.
     */
    private double totalMemory;

    private ImageView batteryIcon;

    private LaunchRecordManager usageDb;

    private final String dataDirPrefix = "/data/data/";

    private boolean greenEnabled = false;

    /**
     * Records which kill path is pending: 1 for the mode-1 queue entry and 2 for the mode-0 entry.
     * onKillsDone reads it to pick which completion message to send.
     */
    private int pendingAction;

    int pendingCount;

    /**
     * Set to true in showGreenIntroDialog.
     */
    boolean greenDialogShown = false;

    private BatteryMonitor batteryMonitor;

    /**
     * Guards checkGreenTips so the conflict dialog is offered at most once per activity instance,
     * even though onResume runs on every return to the screen.
     */
    private boolean memoryInfoShown = false;

    int flags;

    /**
     * The aggregate check box is usable only while all three individual boxes are enabled;
     * disabling any one of them, as onResume does for the launcher or an input method, also
     * disables it.
     */
    final void updateGreenCheckState() {
        if (sleepCheck.isEnabled() && autoStartCheck.isEnabled() && notificationCheck.isEnabled())
            greenCheck.setEnabled(true);
        else
            greenCheck.setEnabled(false);
    }

    /**
     * Shared exit path for a missing or empty package name and for a package that cannot be
     * resolved.
     */
    private void finishWithNotFound() {
        Toast.makeText(this, R.string.app_not_find, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this has to come
        // before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_detail);
        describeLayout = (RelativeLayout) findViewById(R.id.app_describe_layout);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom_operations);
        EventRecorder.getInstance(this).recordEventByName(TrackingCodes.eventCode140000);
        
        // If the package manager cannot be obtained, onCreate returns with no content bound and
        // with appInfo left null.
        try {
            packageManager = getPackageManager();
        } catch (Exception e) {
            return;
        }
        
        usageDb = LaunchRecordManager.getInstance(this);
        
        appListManager = AppsState.getInstance(getApplicationContext());

        // The package name is the only input the screen needs; everything else is looked up from
        // it.
        packageName = getIntent().getStringExtra("EXTRA_APPINFO_PACKAGE_NAME");

        if (TextUtils.isEmpty(packageName)) {
            finishWithNotFound();
            return;
        }

        // The shared map is tried first. On a miss the loader queries the package manager directly
        // and is given a stats observer for the size figures; a NameNotFoundException leaves
        // appInfo null and falls through to the not-found exit below.
        appInfo = appListManager.appsByPackage.get(packageName);
        if (appInfo == null) {
            try {
                appInfo = AppInfoLoader.loadAppInfo(this, getPackageManager(),
                        packageName, new PackageStatsObserver(this));
            } catch (PackageManager.NameNotFoundException e) {
            }
         
        }

        if (appInfo == null) {
            finishWithNotFound();
            return;
        }

        // Needs appInfo.priority, so it can only run after the null check above.
        initBottomButtons();
        
        greenEnabled = GreenPrefs.isGreenWork(this);

        // Line breaks are stripped so the text fits the single describe line, for example
        // "1.2\r\n" becomes "1.2". For a disabled app the field is then replaced with the
        // unknown-type string, so the describe row shows that string instead.
        if (!TextUtils.isEmpty(appInfo.versionName))
            appInfo.versionName = appInfo.versionName.replaceAll("\r\n", "")
                    .replaceAll("\r", "").replace("\n", "");

        if (!appInfo.enabled)
            appInfo.versionName = getString(R.string.unknow_app_type);

        appIcon = (ImageView) findViewById(R.id.app_icon);
        appNameText = (TextView) findViewById(R.id.app_name);
        appVersionText = (TextView) findViewById(R.id.app_version);

        appIcon.setImageDrawable(appInfo.icon);
        appNameText.setText(appInfo.label);
        // The header reads the version from the package manager separately from
        // appInfo.versionName, which by this point may hold the describe text instead; an empty
        // result leaves the version view as laid out.
        String appVersionName = AppUtil.getPackageVersionName(packageManager, packageName);
        if(!TextUtils.isEmpty(appVersionName)) {
        	appVersionText.setText(getString(R.string.app_detail_lable_version, appVersionName));
        }

        describeText = (TextView) findViewById(R.id.describe);
        // When versionName is empty the whole describe row is removed rather than shown blank.
        if (!TextUtils.isEmpty(appInfo.versionName)) {
            describeText.setText(appInfo.versionName);
        } else {
            describeLayout.setVisibility(View.GONE);
        }

        disableButton = (Button) findViewById(R.id.btn_app_disable);
        disableButton.setOnClickListener(this);

        findViewById(R.id.btn_start_app).setOnClickListener(this);

        findViewById(R.id.btn_clean_data).setOnClickListener(this);

        findViewById(R.id.btn_clean_cache).setOnClickListener(this);

        findViewById(R.id.rl_banned_start).setOnClickListener(this);

        findViewById(R.id.iv_close).setOnClickListener(this);

        findViewById(R.id.iv_open_system_detail).setOnClickListener(this);

        autoStartIcon = (ImageView) findViewById(R.id.iv_banned_start);

        autoStartText = (TextView) findViewById(R.id.tv_banned_start);
        
        autoStartCheck = (CheckBox) findViewById(R.id.cb_banned_start);
        
        // priority 2: system app, no management section
        if (appInfo.priority == 2) {
            findViewById(R.id.app_manager_layout).setVisibility(View.GONE);
        } else if (appInfo.state == 0) {
            // State 0 keeps the row but hides the icon and check box and shifts the text to fill
            // their space, so auto start cannot be toggled for this package.
            autoStartText.setPadding((int) getResources().getDimension(R.dimen.auto_start_none_desc), 0,
                    0, 0);
            autoStartText.setText(R.string.app_detail_lable_banned_start_none);
            autoStartIcon.setVisibility(View.GONE);
            autoStartCheck.setVisibility(View.GONE);
        } else {
            // The check state is set before the listener is attached, so the initial value does
            // not fire the listener.
            updateAutoStartCheck();
            autoStartCheck.setOnCheckedChangeListener(new AutoBootCheckListener(this));
        }

        codeSizeText = (TextView) findViewById(R.id.app_code_size);
        dataSizeText = (TextView) findViewById(R.id.app_data_size);
        cacheSizeText = (TextView) findViewById(R.id.app_cache_size);

        // Runs again in onStart; here it sets the button state for the first layout.
        updateDisableButton();

        // The battery views are only looked up inside initBatterySection, so for priority 2 or
        // checked apps those fields stay null; onBatteryChanged repeats the same test before
        // touching them.
        if (appInfo.priority == 2 || appInfo.checked) {
            findViewById(R.id.rl_battery).setVisibility(View.GONE);
            findViewById(R.id.tv_label_battery).setVisibility(View.GONE);
        } else {
            initBatterySection();
        }

        initMemoryAndUsage();

        // The listener registered here is removed in onDestroy through unbindBatteryMonitor.
        bindBatteryMonitor();

        sleepIcon = (ImageView) findViewById(R.id.iv_auto_sleep);

        sleepCheck = (CheckBox) findViewById(R.id.cb_auto_sleep);

        notificationLayout = (RelativeLayout) findViewById(R.id.rl_stop_notification);

        notificationIcon = (ImageView) findViewById(R.id.iv_stop_notification);

        greenCheck = (CheckBox) findViewById(R.id.cb_all_greening);

        greenCheck.setOnClickListener(new LockCheckAllListener(this));
        
        notificationCheck = (CheckBox) findViewById(R.id.cb_stop_notification);
        
        // A notificationState of -1 leaves the row as laid out. Otherwise the box is checked for
        // state 0 and the icon shows the open drawable for state 1 and the stop drawable for any
        // other value.
        if (appInfo.notificationState != -1) {
            notificationLayout.setVisibility(View.VISIBLE);
            notificationCheck.setChecked(appInfo.notificationState == 0);
            notificationIcon.setBackgroundResource(appInfo.notificationState == 1 ? R.drawable.ic_app_notification_open
                    : R.drawable.ic_app_notification_stop);
        }
        
        // Attached after setChecked above, so the initial state does not reach the listener.
        notificationCheck.setOnCheckedChangeListener(new LockCheckedChangeListener(this));
       
    }

    private void initBottomButtons() {
    	// INVISIBLE rather than GONE keeps the space the count occupies, so the bottom buttons
    	// keep their positions.
    	findViewById(R.id.tv_app_choice_count).setVisibility(View.INVISIBLE);
        // The same two buttons serve different roles by priority: 0 gets a backup right button,
        // the more menu and the uninstall label on the left; 1 gets backup but no more menu; 2
        // loses the right button and the more menu. Any other priority keeps the disable label
        // with the right button left as laid out.
        Button leftButton = (Button) findViewById(R.id.btn_left_button);
        Button rightButton = (Button) findViewById(R.id.btn_right_button);
        leftButton.setText(R.string.label_app_disable);
        leftButton.setOnClickListener(this);
        if (appInfo.priority == 2) {
            rightButton.setVisibility(View.GONE);
            findViewById(R.id.btn_more).setVisibility(View.INVISIBLE);
        } else if (appInfo.priority == 0) {
            rightButton.setText(R.string.label_app_backup);
            rightButton.setOnClickListener(this);
            findViewById(R.id.btn_more).setOnClickListener(this);
            leftButton.setText(R.string.app_detail_btn_unstall);
        } else if (appInfo.priority == 1) {
            rightButton.setText(R.string.label_app_backup);
            rightButton.setOnClickListener(this);
            findViewById(R.id.btn_more).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Converts the app's usage ratio into a whole percentage of AppsState.totalSize, capped at
     * 100. For example a usageRatio of 30 against a total of 200 gives 15, shown as "15%"; a
     * result of 0 or 1 is shown as "< 1%".
     */
    public void updateBatteryView() {

        totalMemory = appListManager.totalSize;
        int percent = (int) (appInfo.usageRatio * 100.0 / totalMemory);
        if (percent > 100)
            percent = 100;
        if (percent > 1) {
            batteryPercentText.setText(new StringBuilder().append(percent).append("%")
                    .toString());
        } else {
            batteryPercentText.setText("< 1%");
        }

        // Levels 1 to 3 show exactly one of the three bars with its icon and label; any other
        // level leaves the visibility and texts as they were.
        switch (appInfo.level) {
            case 1:
                batteryProgressSmall.setVisibility(View.VISIBLE);
                batteryProgressMiddle.setVisibility(View.GONE);
                batteryProgressHigh.setVisibility(View.GONE);
                batteryIcon.setImageResource(R.drawable.ic_battery_small);
                batteryLevelText.setText(R.string.app_detail_lable_battery_level_small);
                break;
            case 2:
                batteryProgressSmall.setVisibility(View.GONE);
                batteryProgressMiddle.setVisibility(View.VISIBLE);
                batteryProgressHigh.setVisibility(View.GONE);
                batteryIcon.setImageResource(R.drawable.ic_battery_middle);
                batteryLevelText.setText(R.string.app_detail_lable_battery_level_middle);
                break;
            case 3:
                batteryProgressSmall.setVisibility(View.GONE);
                batteryProgressMiddle.setVisibility(View.GONE);
                batteryProgressHigh.setVisibility(View.VISIBLE);
                batteryIcon.setImageResource(R.drawable.ic_battery_large);
                batteryLevelText.setText(R.string.app_detail_lable_battery_level_large);
                break;
        }

        // All three bars receive the same progress so whichever one is visible shows the
        // percentage.
        batteryProgressSmall.setMax(100);
        batteryProgressSmall.setProgress(percent);
        batteryProgressMiddle.setMax(100);
        batteryProgressMiddle.setProgress(percent);
        batteryProgressHigh.setMax(100);
        batteryProgressHigh.setProgress(percent);
    }

    /**
     * Called from onCreate and again from onBatteryChanged whenever the device is not plugged in,
     * so it re-finds the views each time before updating them.
     */
    private void initBatterySection() {
        if (appInfo.priority != 2) {
            batteryProgressSmall = (ProgressBar) findViewById(R.id.progress_battery_small);
            batteryProgressMiddle = (ProgressBar) findViewById(R.id.progress_battery_middle);
            batteryProgressHigh = (ProgressBar) findViewById(R.id.progress_battery_high);
            batteryIcon = (ImageView) findViewById(R.id.iv_battery_level);
            batteryLevelText = (TextView) findViewById(R.id.tv_battery_level);
            batteryPercentText = (TextView) findViewById(R.id.tv_battery_procress);

            batteryProgressSmall.setIndeterminate(false);
            batteryProgressMiddle.setIndeterminate(false);
            batteryProgressHigh.setIndeterminate(false);

            batteryLayout = (FrameLayout) findViewById(R.id.fl_progress_battery);
            
            // 0 means the device is not charging
            int chargeStatus = ConfigStore.getInstance(this).getChargeStatus();
            // The decision uses the charge status kept in ConfigStore rather than the battery
            // intent, so the charging label stays until that stored value reads 0.
            if (chargeStatus == 0) {
                batteryLayout.setVisibility(View.VISIBLE);
                batteryPercentText.setVisibility(View.VISIBLE);
                batteryIcon.setVisibility(View.VISIBLE);
                updateBatteryView();
            } else {
                batteryLayout.setVisibility(View.GONE);
                batteryPercentText.setVisibility(View.GONE);
                batteryIcon.setVisibility(View.GONE);
                batteryLevelText.setText(R.string.app_detail_lable_battery_charging);
            }
        }
    }

    private void initMemoryAndUsage() {
        TextView memoryText = (TextView) findViewById(R.id.tv_app_memory_info);
        TextView memoryPercentText = (TextView) findViewById(R.id.tv_memory_info_percent);
        TextView usedCountText = (TextView) findViewById(R.id.tv_app_detail_used_times);
        TextView usedTimeText = (TextView) findViewById(R.id.tv_app_detail_used_time);
        TextView lastUseTimeText = (TextView) findViewById(R.id.tv_app_detail_last_use_time);
        TextView installTimeText = (TextView) findViewById(R.id.tv_app_detail_install_time);

        // The text reads as process memory over total memory, both formatted by MemoryUtils.
        memoryText.setText(new StringBuilder().append(
                MemoryUtils.formatProcessMemory(this, packageName)).append("/")
                .append(MemoryUtils.formatTotalMemory(this)).toString());
        // The long byte count is multiplied by 100 before being promoted to float, so the result
        // is a percentage; for example 200,000,000 bytes of 4,000,000,000 gives 5.0, shown as
        // "5.0%".
        float usageRatio = MemoryUtils.processMemoryBytes(this, packageName)
                * 100L
                * 1.0F
                / MemoryUtils.totalMemoryBytes(this);
        memoryPercentText.setText(new StringBuilder().append(
                String.format("%.1f", Float.valueOf(usageRatio))).append("%")
                .toString());
        // Without a launch record the counters fall back to zero uses and the never-used strings
        // instead of formatted values.
        LaunchRecord launchRecord = usageDb.getRecord(packageName);
        if (launchRecord != null) {
        	usedCountText.setText(getString(R.string.app_detail_content_used_times, launchRecord.launchTimes));
        	usedTimeText.setText(formatUseTime(launchRecord.launchLength));
        	lastUseTimeText.setText(formatDate(launchRecord.lastLaunchTime));
        } else {
        	usedCountText.setText(getString(R.string.app_detail_content_used_times, 0));
        	usedTimeText.setText(getString(R.string.last_no_used));
        	lastUseTimeText.setText(getString(R.string.no_used));
        }
        
        try {
            // The install time is shown only for packages that SYSTEM_APP_FILTER accepts; others
            // get a row of dashes. If the package has vanished, the row keeps its layout text.
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 16);
            if (UiUtils.SYSTEM_APP_FILTER.accept(packageInfo.applicationInfo)) {
                long installTime = packageInfo.firstInstallTime;
                installTimeText.setText(formatDate(installTime));
            } else {
                installTimeText.setText("----------");
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    /**
     * Picks the shortest form that still places the timestamp relative to now: HH:mm for today,
     * MM/dd for another day of the current year, and only yyyy for any other year. For example, if
     * now is 5 March, a 14:20 timestamp on the same day gives "14:20", 2 January of the same year
     * gives "01/02", and any date in an earlier year gives just that year.
     */
    @SuppressLint("SimpleDateFormat")
	private String formatDate(long installTime) {
        SimpleDateFormat format1 = new SimpleDateFormat("HH:mm");
        SimpleDateFormat format2 = new SimpleDateFormat("MM/dd");
        SimpleDateFormat format3 = new SimpleDateFormat("yyyy");

        Calendar rightNow = Calendar.getInstance();
        Calendar installDate = Calendar.getInstance();
        installDate.setTimeInMillis(installTime);
        if (rightNow.get(Calendar.YEAR) == installDate.get(Calendar.YEAR)) {
            if (rightNow.get(Calendar.MONTH) != installDate.get(Calendar.MONTH)
                    || rightNow.get(Calendar.DAY_OF_MONTH) != installDate.get(Calendar.DAY_OF_MONTH))
                return format2.format(installDate.getTime());
            else
                return format1.format(installDate.getTime());
        } else {
            return format3.format(installDate.getTime());
        }
    }

    // picks ms, s, min or h depending on the size of the value
    private String formatUseTime(long useTime) {
        // Each step only rescales the previous one, so the last threshold passed wins: 90,000 ms
        // becomes 90.0 s, then 1.5 min; 5,400,000 ms becomes 5400 s, 90 min and finally 1.5 h.
        String formatted = getString(R.string.app_detail_content_use_time_ms, useTime);
        float useTimeSec = 0F;
        float useTimeMin = 0F;
        float useTimeHour;
        // Strictly greater than, so exactly 1000 ms stays in the millisecond form.
        if (useTime > 1 * 1000) {
            useTimeSec = 1.0F * useTime / (1 * 1000);
            formatted = getString(R.string.app_detail_content_use_time_s, String.format("%.1f",
                    Float.valueOf(useTimeSec)));
        }
        // useTimeSec stays 0 when the seconds step was skipped, so this and the next test cannot
        // fire for small values.
        if (useTimeSec > 1 * 60F) {
            useTimeMin = 1.0F * useTimeSec / 60F;
            formatted = getString(R.string.app_detail_content_use_time_m, String.format("%.1f",
                    Float.valueOf(useTimeMin)));
        }

        if (useTimeMin > 1 * 60F) {
            useTimeHour = 1.0F * useTimeMin / 60F;
            formatted = getString(R.string.app_detail_content_use_time_h, String.format("%.1f",
                    Float.valueOf(useTimeHour)));
        }
        return formatted;
    }

    @Override
    protected void onDestroy() {
        // Resetting the flag lets a new instance of this screen offer the conflict dialog again.
        super.onDestroy();
        memoryInfoShown = false;
        // The show methods below keep their latest dialog in this field.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();

        // Removes this activity from the shared BatteryMonitor so its battery callbacks stop once
        // the screen is destroyed.
        unbindBatteryMonitor();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Invalidates the cached size on every pause so the list refreshes it, since data or cache
        // may have been cleared from this screen.
        clearSizeCache();
    }

    @Override
    protected void onStart() {
        super.onStart();
		// Run on every start so the running state and the sizes reflect changes made while another
		// screen was in front, such as the system settings page.
		updateDisableButton();
		showSizeTexts();
	}

    @Override
    public void onResume() {
        super.onResume();
        try {
            // A package that has been disabled or removed while the screen was hidden closes the
            // screen.
            if(!packageManager.getApplicationInfo(packageName, 0).enabled) {
                finish();
            }
        } catch (Exception e) {
            finish();
        }
        // Re-read on each resume, because the sleep flag can change outside this screen.
        initSleepCheck();

        // Must follow initSleepCheck so the aggregate box reflects the freshly read sleep state.
        syncGreenCheck();

        if (!memoryInfoShown) {
            memoryInfoShown = true;
            checkGreenTips();
        }

        // the launcher and input methods must not be put to sleep
        String launcherPkg = SystemInfo.getHomePackage(this);
        // Both checks run independently; if the package matches both, the input-method tip
        // overwrites the home tip, while all four boxes end up disabled either way.
        List<String> inputPackages = SystemInfo.getInputMethodPackages(this);
        if (launcherPkg != null && launcherPkg.equals(packageName)) {
            ((TextView) findViewById(R.id.tv_green_tip)).setText(R.string.green_tip_home);
            greenCheck.setEnabled(false);
            sleepCheck.setEnabled(false);
            autoStartCheck.setEnabled(false);
            notificationCheck.setEnabled(false);
        }
        if (inputPackages != null && inputPackages.contains(packageName)) {
            ((TextView) findViewById(R.id.tv_green_tip)).setText(R.string.green_tip_input);
            greenCheck.setEnabled(false);
            sleepCheck.setEnabled(false);
            autoStartCheck.setEnabled(false);
            notificationCheck.setEnabled(false);
        }
    }

    private void checkGreenTips() {
        boolean noPass = false;
        StringBuilder message = new StringBuilder();
        GreenApp greenApp = AutoBootHelper.queryInfo(AppDetailActivity.this,
                packageName);

        // The dialog appears only when at least one conflict is found. The recovery message alone
        // is never shown. message is never null here, so the test below reduces to noPass.
        if (greenApp != null && greenApp.isValid()) {
            // The recovery message is only a prefix; at least one conflict line has to be appended
            // after it.
            message.append(getString(R.string.recovery_green_settings_message, appInfo.label));
            // First conflict: the stored settings flag notifications while the app's
            // notificationState is 1.
            if (greenApp.hasNotificationFlag() && appInfo.notificationState == 1) {
                message.append(getString(R.string.green_install_smart_tipper_2));
                noPass = true;
            }

            // Second conflict: the stored settings flag auto boot while the app's state is 1,
            // unless the package is on the store whitelist.
            if (greenApp.hasAutoBootFlag() && appInfo.state == 1
                    && !StoreWhitelist.getWhitelist().contains(packageName)) {
                noPass = true;
                message.append(getString(R.string.green_install_smart_tipper_3));
            }
        }

        if (noPass && message != null)
            showGreenDialog(message.toString(), greenApp);
    }

    /**
     * The dialog is kept in the shared field so onDestroy can dismiss it; cancel and submit each
     * get their own listener constructed with this activity and the dialog, and submit also gets
     * the stored settings.
     */
    private void showGreenDialog(String content, GreenApp greenApp) {
        dialog = new CustomDialog(this);
        dialog.setTitle(R.string.recovery_green_settings_title);
        dialog.setContentText(content);
        dialog.setCancelListener(new ApplyBatchSettingsListener(this, dialog));
        dialog.setSubmitListener(new SyncCheckStateListener(this, dialog, greenApp));
        dialog.show();
    }

    /**
     * The aggregate box is checked whenever any of the three individual boxes is checked and
     * cleared only when all three are clear.
     */
    private void syncGreenCheck() {
        if (!sleepCheck.isChecked() && !autoStartCheck.isChecked()
                && !notificationCheck.isChecked()) {
            greenCheck.setChecked(false);
        } else {
            greenCheck.setChecked(true);
        }
    }

    /**
     * Only acts when the shared map has an entry for the package. It marks the cached total size
     * as -1 and broadcasts a "refresh_app_size" intent carrying the package name so receivers can
     * recompute it.
     */
    final void clearSizeCache() {
        if (appListManager.appsByPackage.get(packageName) != null) {
            appListManager.appsByPackage.get(packageName).totalSize = -1L;
            Intent intent = new Intent();
            intent.setAction("refresh_app_size");
            intent.putExtra("pkgName", packageName);
            sendBroadcast(intent);
        }
    }

    /**
     * The box is checked for any state other than 1, and the icon shows the enabled drawable only
     * for state 1.
     */
    final void updateAutoStartCheck() {
        autoStartIcon.setBackgroundResource(appInfo.state == 1 ? R.drawable.ic_auto_enable
                : R.drawable.ic_auto_disable);
        autoStartCheck.setChecked(appInfo.state != 1);
    }

    /**
     * The clean buttons are enabled only when there is something to clean, so a zero data or cache
     * size disables the matching button.
     */
    private void showSizeTexts() {
        codeSizeText.setText(AppUtil.formatFileSize(this, appInfo.codeSize));
        dataSizeText.setText(AppUtil.formatFileSize(this, appInfo.dataSize));
        cacheSizeText.setText(AppUtil.formatFileSize(this, appInfo.cacheSize));

        if (appInfo.dataSize == 0) {
            findViewById(R.id.btn_clean_data).setEnabled(false);
        } else {

            findViewById(R.id.btn_clean_data).setEnabled(true);
        }

        if (appInfo.cacheSize == 0) {
            findViewById(R.id.btn_clean_cache).setEnabled(false);
        } else {
            findViewById(R.id.btn_clean_cache).setEnabled(true);
        }
    }

    /**
     * Performs the same updates as showSizeTexts but is protected.
     */
    protected void refreshSizeTexts() {
        codeSizeText.setText(AppUtil.formatFileSize(this, appInfo.codeSize));
        dataSizeText.setText(AppUtil.formatFileSize(this, appInfo.dataSize));
        cacheSizeText.setText(AppUtil.formatFileSize(this, appInfo.cacheSize));

        if (appInfo.dataSize == 0) {
            findViewById(R.id.btn_clean_data).setEnabled(false);
        } else {

            findViewById(R.id.btn_clean_data).setEnabled(true);
        }

        if (appInfo.cacheSize == 0) {
            findViewById(R.id.btn_clean_cache).setEnabled(false);
        } else {
            findViewById(R.id.btn_clean_cache).setEnabled(true);
        }
    }

    /**
     * The disable button is usable only while the package has a running process, as reported by
     * PackageQuery.
     */
    final void updateDisableButton() {
        if (PackageQuery.isAppRunning(this, packageName))
            disableButton.setEnabled(true);
        else
            disableButton.setEnabled(false);
    }

    /**
     * Reads the sleep flag from the stored settings for this package. The box is checked before
     * this method attaches its listener.
     */
    private void initSleepCheck() {
        GreenApp greenApp = AutoBootHelper.queryInfo(this, packageName);
        if (greenApp.hasGreenFlag()) {
            sleepCheck.setChecked(true);
            sleepIcon.setBackgroundResource(R.drawable.ic_app_sleep_close);
        } else {
            sleepCheck.setChecked(false);
            sleepIcon.setBackgroundResource(R.drawable.ic_app_sleep_open);
        }

        sleepCheck.setOnCheckedChangeListener(new ProtectionCheckListener(this));
    }

    /**
     * Two-button dialog: submit is wired to EnableProtectionListener and cancel to
     * ResetCheckListener, both constructed with this activity and the dialog.
     */
    public void showOpenGreenDialog() {

        dialog = new CustomDialog(this);
        dialog.setTitleText(getString(R.string.oper_back_activity_dialog_title));
        dialog.setContentText(getString(R.string.oper_back_activity_dialog_message));
        dialog.setState(2);
        dialog.setCancelable(true);
        dialog.setSubmitButton(new EnableProtectionListener(this, dialog), getString(R.string.open_green_work_open));
        dialog.setCancelButton(new ResetCheckListener(this, dialog), getString(R.string.open_green_work_continue));
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.iv_open_system_detail:
                // Every action branch records its own tracking code with the package name, APK
                // path and the current time before doing its work.
                EventRecorder.getInstance(this).recordEvent(TrackingCodes.eventCode140002, appInfo.appInfo.packageName, 
                appInfo.apkPath, System.currentTimeMillis());
                AppUtil.openAppSettings(this, packageName);
                setResult(RESULT_OK, getIntent());
                break;
            case R.id.btn_start_app:
            	EventRecorder.getInstance(this).recordEvent(TrackingCodes.eventCode140003, appInfo.appInfo.packageName,
            	appInfo.apkPath, System.currentTimeMillis());
            	if (!AppUtil.launchApp(this, packageName)) {
            		Toast.makeText(this, R.string.app_detail_lable_start_error, Toast.LENGTH_SHORT).show();
            	}
            	break;
            case R.id.btn_app_disable:
    		    EventRecorder.getInstance(this).recordEvent(TrackingCodes.eventCode140006, appInfo.appInfo.packageName, 
    			appInfo.apkPath, System.currentTimeMillis());
    			showDisableDialog();
    			break;
            case R.id.btn_clean_data:
            	EventRecorder.getInstance(this).recordEvent(TrackingCodes.eventCode140007, 
            	appInfo.appInfo.packageName, appInfo.apkPath, System.currentTimeMillis());
                showCleanDataDialog();
                break;
            case R.id.btn_clean_cache:
    		    EventRecorder.getInstance(this).recordEvent(TrackingCodes.eventCode140008, appInfo.appInfo.packageName, 
    			appInfo.apkPath, System.currentTimeMillis());
    			startCleanCache();
    			break;
            case R.id.btn_left_button:
                // Any priority except 0 queues the package in mode 1 and marks pendingAction 1.
                // The listener is registered before the package is queued so no callback is
                // missed, and onKillsDone removes it again.
                if (appInfo.priority != 0) {
                    EventRecorder.getInstance(this).recordEvent(TrackingCodes.eventCode140015, packageName, 
                    		appInfo.apkPath, System.currentTimeMillis());
                    pendingAction = 1;
                    uiHandler.sendEmptyMessage(277);
                    KillQueueManager.getInstance().setContext(this);
                    KillQueueManager.getInstance().addListener(this);
                    KillQueueManager.getInstance().addPendingKill(appInfo, 1);
                } else {
                    // Priority 0 packages that are active device admins are stopped here with the
                    // device admin dialog, and no event is recorded.
                    if(DeviceAdminUtil.isDeviceAdminActive(this, packageName)) {
                        UiUtils.showDeviceAdminDialog(this);
                        return ;
                    }
                    EventRecorder.getInstance(this).recordEvent(TrackingCodes.eventCode140001, packageName, 
                    		appInfo.apkPath, System.currentTimeMillis());
                    // pendingAction 2 tells onKillsDone to send the completion message that pairs
                    // with the one sent here.
                    pendingAction = 2;
                    uiHandler.sendEmptyMessage(279);
                    KillQueueManager.getInstance().setContext(this);
                    KillQueueManager.getInstance().addListener(this);
                    KillQueueManager.getInstance().addPendingKill(appInfo, 0);
                }
                break;
            case R.id.btn_right_button:
                // The more menu is dismissed first so it does not stay open over the backup toast.
                if (moreMenu != null) {
                    if (moreMenu.isShowing()) {
                        moreMenu.dismiss();
                    }
                }
                EventRecorder.getInstance(this).recordEvent(TrackingCodes.eventCode140016, packageName, 
                		appInfo.apkPath, System.currentTimeMillis());
                Toast.makeText(this, getString(R.string.backup_one_tip, appInfo.label), 
                	Toast.LENGTH_LONG).show();
                // The result arrives through onInstallFinished, which detaches from BatchFacade
                // and posts a success or failure message.
                BatchFacade.backupApp(appInfo, this, this);
                break;
            case R.id.btn_more:
                showMoreMenu();
                break;
            // The popup entry is relabelled as disable in showMoreMenu and follows the same mode-1
            // path as the left button for non-zero priorities. It is only reachable for priority 0
            // apps, the only case where the more button gets a listener.
            case R.id.tv_backup:
                EventRecorder.getInstance(this).recordEvent(TrackingCodes.eventCode140015, packageName, 
                		appInfo.apkPath, System.currentTimeMillis());
                pendingAction = 1;
                uiHandler.sendEmptyMessage(277);
                KillQueueManager.getInstance().setContext(this);
                KillQueueManager.getInstance().addListener(this);
                KillQueueManager.getInstance().addPendingKill(appInfo, 1);
                break;
        }

    }

    private void showMoreMenu() {
        if (moreMenu == null) {
            View contentView = getLayoutInflater().inflate(
                    R.layout.layout_bottom_operation_popup, null);
            // The popup is focusable; the transparent background together with outside touch lets
            // a tap outside close it.
            moreMenu = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, true);
            moreMenu.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
            moreMenu.setTouchable(true);
            moreMenu.setOutsideTouchable(true);
            moreMenu.setAnimationStyle(R.style.bottom_menu_show);
            contentView.findViewById(R.id.tv_disable).setVisibility(View.GONE);
            TextView backupText = (TextView) contentView.findViewById(R.id.tv_backup);
            backupText.setText(R.string.label_disable_app);
            backupText.setOnClickListener(this);
        }
        // Anchored to the bottom-right of the window, 30 px in from the edge and lifted by the
        // bottom bar's height so it sits just above the bar.
        moreMenu.showAtLocation(
                getWindow().getDecorView(), Gravity.BOTTOM | Gravity.RIGHT, 30,
                bottomLayout.getHeight());
    }

    @Override
    public void onKillStarted(String pkgName, int refCount) {

    }

    @Override
    public void onKillFinished(String pkgName, boolean success) {
        // Each finished kill closes the screen through postUiUpdate with the kill result.
        postUiUpdate(pkgName, success);
    }

    @Override
    public void onKillFinishedMode(String pkgName, boolean success, int refCount) {
    }

    @Override
    public void onKillFinishedNamed(String pkgName, String pkgLabel, boolean success, int refCount) {
    }

    @Override
    public void onKillsDone() {
        // Unregisters before posting, so later queue activity from other screens no longer reaches
        // this activity.
        KillQueueManager.getInstance().removeListener(this);
        switch (pendingAction) {
            case 1:
                uiHandler.sendEmptyMessage(278);
                break;
            case 2:
                uiHandler.sendEmptyMessage(280);
                break;
        }

    }

    @Override
    public void onStopStarted(String pkgName, int refCount) {

    }

    @Override
    public void onStopFinished(String pkgName, boolean success, int refCount) {
    }

    @Override
    public void onStopFinishedNamed(String pkgName, String pkgLabel, boolean success, int refCount) {
    }

    @Override
    public void onInstallsDone() {

    }

    @Override
    public void onStopsDone() {
    }

    @Override
    public void onInstallFinished(String pkgName, boolean success, int refCount) {
        // Detaches from BatchFacade before posting the success or failure message.
        BatchFacade.removeListener(this);
        if (success)
            uiHandler.sendEmptyMessage(276);
        else
            uiHandler.sendEmptyMessage(292);
    }

    /**
     * Instance field initializers run at construction regardless of where they appear in the
     * class, so the handler exists before any click or callback can use it.
     */
    final Handler uiHandler = new AppDetailHandler(this);

    /**
     * Only code and data sizes are summed; cache is not counted. A null stats object yields -2.
     */
    long computeTotalSize(PackageStats packageStats) {
        return packageStats != null ? packageStats.codeSize + packageStats.dataSize : -2L;
    }

    public void postUiUpdate(String pkgName, boolean success) {
        // Wraps the result in a runnable posted with runOnUiThread, so the view and finish calls
        // run on the main thread whatever thread called this.
        runOnUiThread(new FinishWithResultRunnable(this, success, pkgName));
    }

    final void startClearDataThread() {
        new ClearDataThread(this).start();

    }

    private void startCleanCache() {
        // Rapid repeated taps are dropped so only one cache-clearing thread starts per burst.
        if (ClickThrottle.isRapidClick()) {
            return;
        }
        new ClearCacheThread(this).start();

    }

    final void startKillProcessThread() {
        new KillProcessThread(this).start();
    }

    private void showDisableDialog() {
        dialog = new CustomDialog(this);
        dialog.setTitleText(getResources().getString(R.string.app_detail_lable_load_disable_app_warn));
        dialog.setContentRes(R.string.app_detail_lable_load_disable_app_warn_message);
        dialog.setState(2);
        dialog.setCancelable(true);
        dialog.setSubmitButton(new DismissThenRefreshListener(this, dialog), R.string.button_ok);
        dialog.setCancelButton(new SimpleDismissListener(this, dialog), R.string.btn_cancel);
        dialog.show();
    }

    private void showCleanDataDialog() {
        dialog = new CustomDialog(this);
        dialog.setTitleText(getResources().getString(R.string.app_detail_lable_load_clean_data_warn));
        dialog.setContentRes(R.string.app_detail_lable_load_clean_data_warn_message);
        dialog.setState(2);
        dialog.setCancelable(true);
        dialog.setSubmitButton(new DismissThenUpdateListener(this, dialog), R.string.button_ok);
        dialog.setCancelButton(new DialogCancelListener(this, dialog), R.string.btn_cancel);
        dialog.show();
    }

    /**
     * getInstance is given the application context, not the activity, and this activity is added
     * as a listener before start is called.
     */
    public void bindBatteryMonitor() {
        batteryMonitor = BatteryMonitor.getInstance(getApplicationContext());
        batteryMonitor.addListener(this).start();
    }

    public void unbindBatteryMonitor() {
        if (batteryMonitor != null) {
            batteryMonitor.removeListener(this);
        }
    }

	@Override
	public void onBatteryChanged(Intent intent) {
		// EXTRA_PLUGGED is 0 while the device runs on battery and non-zero for any power source.
		int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
		// Same guard as in onCreate, which ensures the battery views were looked up before they
		// are used here.
		if (appInfo.priority != 2 && !appInfo.checked) {
			if (plugged != 0) {
				batteryLayout.setVisibility(View.GONE);
				batteryPercentText.setVisibility(View.GONE);
				batteryIcon.setVisibility(View.GONE);
				batteryLevelText.setText(R.string.app_detail_lable_battery_charging);
			} else {
				// On battery the section is rebuilt, but initBatterySection shows the bars only
				// when ConfigStore's charge status is 0.
				initBatterySection();
			}
		}
	}

    final void showNotificationTipDialog() {
        dialog = new CustomDialog(this);
        dialog.setTitle(R.string.open_notification_tips_title);
        dialog.setContentRes(R.string.open_notification_tips_desc);
        dialog.setCancelButton(new DialogHideListener(this, dialog), R.string.btn_skip);
        dialog.setSubmitButton(new DismissAndOpenListener(this, dialog), R.string.btn_gosettings);
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 is handled, and the notification tip flag is stored only if the
        // notification listener is enabled when control returns.
        if (requestCode == 1 && NotificationUtils.isNotificationListenerEnabled(this)) {
            GreenPrefs.setNotifyTip(this.getApplicationContext(), true);
        }
        return;
    }

    final void showGreenIntroDialog() {
        // Set before the dialog is shown.
        greenDialogShown = true;
        dialog = new CustomDialog(this);
        dialog.setTitleText(getResources().getString(R.string.app_detail_lable_green_dialog_title));
        dialog.setContentRes(R.string.app_detail_lable_green_dialog_content);
        dialog.setState(1);
        dialog.setCancelable(true);
        dialog.setSubmitButton(new DialogDismissListener(this, dialog),
                R.string.app_detail_lable_green_dialog_iknow);
        dialog.show();
    }

    /**
     * Applies the same any-of-three rule as syncGreenCheck, checking the aggregate box when at
     * least one individual box is checked.
     */
    final void refreshGreenCheck() {
        if (!sleepCheck.isChecked() && !autoStartCheck.isChecked()
                && !notificationCheck.isChecked()) {
            greenCheck.setChecked(false);
        } else {
            greenCheck.setChecked(true);
        }
    }

}
