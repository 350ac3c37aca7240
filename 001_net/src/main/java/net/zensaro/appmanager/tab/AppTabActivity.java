/*
 * The main tabbed screen. It hosts three fragments in a ViewPager driven by a TabPageIndicator,
 * and its action bar offers search, a popup menu and a recycle-history button. onCreate goes to
 * SplashActivity when AppsState still needs loading. Otherwise it builds the tabs, then runs
 * checkRootTips, initFirstInstall, handleIntent and checkUpgrade in that order, and loads apps if
 * they are not loaded yet. The static handler is shared with fragments and with update checks, and
 * DaemonService is started on every onStart. Helper static methods let other package classes start
 * the icon fly animation and the update dialog.
 */
package net.zensaro.appmanager.tab;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import net.zensaro.appmanager.AboutActivity;
import net.zensaro.appmanager.FAQActivity;
import net.zensaro.appmanager.FeedbackActivity;
import net.zensaro.appmanager.Help4MainActivity;
import net.zensaro.appmanager.HistoryMainActivity;
import net.zensaro.appmanager.LockApplication;
import net.zensaro.appmanager.R;
import net.zensaro.appmanager.SearchAppsActivity;
import net.zensaro.appmanager.SettingsActivity;
import net.zensaro.appmanager.SplashActivity;
import net.zensaro.appmanager.usage.AppInfo;
import net.zensaro.appmanager.usage.AppListItem;
import net.zensaro.appmanager.usage.UpdateInfo;
import net.zensaro.appmanager.tracking.TrackingCodes;
import net.zensaro.appmanager.service.DaemonService;
import net.zensaro.appmanager.utils.AppUtil;
import net.zensaro.appmanager.utils.DensityUtils;
import net.zensaro.appmanager.utils.EventRecorder;
import net.zensaro.appmanager.utils.NetUtils;
import net.zensaro.appmanager.utils.PrefsManager;
import net.zensaro.appmanager.utils.UiUtils;
import net.zensaro.appmanager.utils.UpdateUtils;
import net.zensaro.appmanager.view.CustomDialog;
import net.zensaro.appmanager.view.GreenAnimatorLayout;
import net.zensaro.root.RootServiceClient;

import com.ixvitro.appkiller.HdJarInstaller;
import com.ixvitro.appkiller.StorageUtil;

public class AppTabActivity extends android.support.v4.app.FragmentActivity implements ViewPager.OnPageChangeListener,
		View.OnClickListener {
	/**
	 * Parent layout that receives the temporary flying icon views.
	 */
	LinearLayout rootLayout;
	private ViewPager pager;
	private Fragment userAppsFragment, vendorAppsFragment,
			systemAppsFragment;
	private android.support.v4.app.FragmentPagerAdapter tabAdapter;
	/**
	 * The order in which fragments are added here sets the tab order. TabPagerAdapter pairs each
	 * index with its title.
	 */
	private final ArrayList fragments = new ArrayList();
	private ImageButton searchButton, moreButton;
	/**
	 * Static handler that is replaced on each onCreate that does not go to the splash screen.
	 * AppListFragment and UpdateUtils calls receive it.
	 */
	public static AppTabHandler handler;
	private ImageButton recycleButton;
	AppsState appManager;
	PopupWindow menuPopup;
	CustomDialog loadingDialog;
	PrefsManager preferences;
	GreenAnimatorLayout historyAnimLayout;

	/**
	 * Stays 0 until the first back press, so the first press always shows the exit tip, since now
	 * minus 0 is more than 2000.
	 */
	private long lastBackPressTime;

	// lets other classes in this package start the fly animation
	static void flyToRecycle(AppTabActivity activity, AppListItem app,
			WeakReference activityRef) {
		activity.handleFlyToRecycle(app, activityRef);
	}

	/**
	 * Places a copy of the app icon at the item's screen position inside rootLayout and animates
	 * it toward recycleButton over 1000 ms. AnimationEndListener receives the view, the reference
	 * and the app when the animation ends.
	 */
	private void handleFlyToRecycle(final AppListItem app,
			final WeakReference activityRef) {
		// 为了实现飞入功能，首先获取回收站地图在全局坐标系中的位置
		final ImageView imgview = new ImageView(this);
		final int[] location = new int[2];
		recycleButton.getLocationOnScreen(location);

		// 再设置好所需要的小图标
		imgview.setImageDrawable(app.icon);
		// The icon's size comes from app.iconSize and its left margin from app.iconLeft. Its top
		// margin is app.iconTop shifted by DensityUtils.getContentTop.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				app.iconSize, app.iconSize);
		params.leftMargin = app.iconLeft;
		params.topMargin = (int) (app.iconTop - DensityUtils.getContentTop(this));
		rootLayout.addView(imgview, params);

		// 做动画并设置动画执行完后的监听
		TranslateAnimation anim = new TranslateAnimation(imgview.getLeft(),
				recycleButton.getLeft(), imgview.getTop(),
				recycleButton.getTop() - app.iconTop + DensityUtils.getContentTop(this));
		anim.setDuration(1000);
		// Keeps the icon at its end position after the animation instead of snapping it back.
		anim.setFillAfter(true);
		anim.setAnimationListener(new AnimationEndListener(this, imgview,
				activityRef, app));
		imgview.startAnimation(anim);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, which is why
		// this call comes first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.app_manager_tabs);
		// check root
		LockApplication.rooted = StorageUtil.isRooted();

		// LockApplication.rooted is set above, before checkRootTips and initFirstInstall read
		// it. On the splash branch every field stays null, and onDestroy allows for that.
		if (AppsState.getInstance(this).needsLoad) {
			startActivity(new Intent(this, SplashActivity.class));
			finish();
		} else {
			EventRecorder.getInstance(this).recordEventByName(
					TrackingCodes.eventCode100000);
			// The handler must exist before checkRootTips and checkUpgrade, because both can post
			// to it.
			handler = new AppTabHandler(this);
			appManager = AppsState.getInstance(getApplicationContext());
			preferences = PrefsManager.getInstance(getApplicationContext());
			userAppsFragment = UserAppsFragment.newInstance();
			vendorAppsFragment = VendorAppsFragment.newInstance();
			systemAppsFragment = AppListFragment.newInstance();

			fragments.add(userAppsFragment);
			fragments.add(vendorAppsFragment);
			fragments.add(systemAppsFragment);

			tabAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments,
					getApplicationContext());
			rootLayout = (LinearLayout) findViewById(R.id.rl_root);
			pager = (ViewPager) findViewById(R.id.pager);
			pager.setAdapter(tabAdapter);

			final TabPageIndicator tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);
			tabIndicator.setViewPager(pager);
			tabIndicator.setOnPageChangeListener(this);
			recycleButton = (ImageButton) findViewById(R.id.ab_recycle);
			recycleButton.setOnClickListener(this);
			searchButton = (ImageButton) findViewById(R.id.ab_search);
			searchButton.setOnClickListener(this);
			moreButton = (ImageButton) findViewById(R.id.ab_more);
			moreButton.setOnClickListener(this);

			historyAnimLayout = (GreenAnimatorLayout) findViewById(R.id.historyAnim);

			// check if it is rooted
			checkRootTips();
			// Runs after checkRootTips, so on a first install the root dialog still reads
			// BROADCAST_ROOT_TIPS with its default of true.
			initFirstInstall();
			handleIntent(getIntent());
			checkUpgrade();
			// Loads apps only when they are not loaded already. onDestroy clears the flag, so the
			// next AppTabActivity reloads.
			if (!appManager.loaded) {
				appManager.loadApps();
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (appManager != null)
			appManager.loaded = false;
		// Help4MainActivity keeps a static instance, and it is closed together with this screen.
		if (Help4MainActivity.instance != null) {
			Help4MainActivity.instance.finish();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Intent daemonServiceIntent = new Intent(AppTabActivity.this,
				DaemonService.class);
		// Runs on every onStart, so each return to the foreground sends this request to
		// DaemonService again.
		daemonServiceIntent.putExtra("operation_name", 1);
		startService(daemonServiceIntent);
	}

	/**
	 * 初次安装完成初始化相关数据
	 */
	private void initFirstInstall() {
		// The body runs only once, because FIRST_INSTALL is switched to false at once.
		// PHONE_ROOT_TIPS records whether the device was rooted at that time.
		if (preferences.getBoolean("FIRST_INSTALL", true)) {
			preferences.putBoolean("FIRST_INSTALL", false);
			preferences.putBoolean("JOIN_EXPERIENCE", true);

			if (!AppUtil.hasDesktopShortcut(this)) {
				AppUtil.createDesktopShortcut(this);
			}

			if (LockApplication.rooted) {
				preferences.putBoolean("PHONE_ROOT_TIPS", true);
			} else {
				preferences.putBoolean("PHONE_ROOT_TIPS", false);
			}
		}
	}

	/**
	 * 检查手机是否root
	 */
	private void checkRootTips() {
		// There are three outcomes. A device that is not rooted gets the inline root_tips view. A
		// rooted device with BROADCAST_ROOT_TIPS unset or true gets a non-cancelable dialog.
		// Otherwise it connects to the root service and posts message 265, either at once or,
		// after installing the helper jar, 1000 ms later.
		if (!LockApplication.rooted) {
			View v = findViewById(R.id.root_tips);
			v.setVisibility(View.VISIBLE);
			return;
		}
		if (preferences.getBoolean("BROADCAST_ROOT_TIPS", true)) {
			CustomDialog dialog = new CustomDialog(this);
			dialog.setTitleText(getResources().getString(R.string.app_name));
			dialog.setContentRes(R.string.phone_have_root);
			dialog.setState(2);
			dialog.setCancelable(false);
			dialog.setSubmitListener(new HelpDialogClickListener(this, dialog));
			dialog.setCancelListener(new ExitClickListener(this));
			dialog.show();
			return;
		}

		if (RootServiceClient.getInstance(this).connect()) {
			handler.sendEmptyMessage(265);
		} else {
			HdJarInstaller.installHelperJar(getApplicationContext());
			// have a delay
			handler.sendEmptyMessageDelayed(265, 1000);
		}

	}

	// lets other classes in this package show the update dialog
	static void promptUpdate(AppTabActivity activity, UpdateInfo info) {
		activity.showUpdateDialog(info);
	}

	/**
	 * Version name and message are joined by CRLF. The dialog is not cancelable, so one of its two
	 * buttons must be chosen.
	 */
	private void showUpdateDialog(UpdateInfo info) {
		StringBuilder msg = new StringBuilder();
		msg.append(info.versionName).append("\r\n").append(info.message);
		CustomDialog dialog = new CustomDialog(this);
		dialog.setTitleText(getResources().getString(
				R.string.app_detail_lable_update_title));
		dialog.setContentText(msg.toString());
		dialog.setState(2);
		dialog.setCancelable(false);

		dialog.setSubmitListener(new ConfirmActionClickListener(this, info,
				dialog));
		dialog.setCancelListener(new UpdateClickListener(this, info, dialog));
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		// Handles both the action bar buttons and the popup menu items, because showMoreMenu sets
		// this activity as each item's listener.
		switch (v.getId()) {
		case R.id.ab_search:
			EventRecorder.getInstance(this).recordEventByName(
					TrackingCodes.eventCode150000);
			startActivity(new Intent(this, SearchAppsActivity.class));
			break;
		case R.id.ab_more:
			EventRecorder.getInstance(this).recordEventByName(
					TrackingCodes.eventCode170000);
			// A second tap closes the popup and drops the reference, so the next tap builds a new
			// one.
			if (menuPopup != null && menuPopup.isShowing()) {
				menuPopup.dismiss();
				menuPopup = null;
			} else {
				showMoreMenu(v);
			}
			break;
		case R.id.ab_recycle:
			EventRecorder.getInstance(this).recordEventByName(
					TrackingCodes.eventCode190010);
			// Request code 1 is one of the two codes that onActivityResult acts on.
			startActivityForResult(new Intent(this, HistoryMainActivity.class),
					1);
			break;

		case R.id.menu_settings:
			EventRecorder.getInstance(this).recordEventByName(
					TrackingCodes.eventCode170004);

			startActivity(new Intent(this, SettingsActivity.class));
			menuPopup.dismiss();
			break;

		case R.id.menuUpdate:
			EventRecorder.getInstance(this).recordEventByName(
					TrackingCodes.eventCode170001);
			// When offline, it shows a toast and closes the menu without starting the update
			// detection.
			if (!NetUtils.isNetworkAvailable(this)) {
				Toast.makeText(this, R.string.network_available,
						Toast.LENGTH_LONG).show();
				menuPopup.dismiss();
				return;
			}
			// The wait dialog is kept in loadingDialog while UpdateUtils.detectUpdate reports back
			// through handler.
			loadingDialog = UiUtils.showWaitDialog(this,
					R.string.root_dialog_title,
					R.string.check_update_wait_message);
			UpdateUtils.detectUpdate(getApplicationContext(), handler);
			menuPopup.dismiss();
			break;

		case R.id.menuFeedback:
			EventRecorder.getInstance(this).recordEventByName(
					TrackingCodes.eventCode170002);
			menuPopup.dismiss();
			startActivity(new Intent(this, FeedbackActivity.class));
			break;

		case R.id.menuPraise:
			EventRecorder.getInstance(this).recordEventByName(
					TrackingCodes.eventCode170005);
			// Any exception from opening the market page becomes a short toast, and the menu is
			// closed either way.
			try {
				AppUtil.openMarketPage(this);
			} catch (Exception e) {
				Toast.makeText(
						this,
						getResources().getString(
								R.string.app_detail_lable_praise_exception),
						Toast.LENGTH_SHORT).show();
			}
			menuPopup.dismiss();
			break;

		case R.id.menuFAQ:
			EventRecorder.getInstance(this).recordEventByName(
					TrackingCodes.eventCode170006);
			Intent intent = new Intent(this, FAQActivity.class);
			startActivity(intent);
			menuPopup.dismiss();

			break;

		case R.id.menuAbout:
			EventRecorder.getInstance(this).recordEventByName(
					TrackingCodes.eventCode170003);
			Intent aboutIntent = new Intent(this, AboutActivity.class);
			startActivity(aboutIntent);
			menuPopup.dismiss();
			break;
		}
	}

	/**
	 * Builds a new focusable PopupWindow on every call and anchors it below parent. The
	 * transparent background and outside-touchable setting let touches outside the popup reach it.
	 */
	private void showMoreMenu(View parent) {
		View menuLayout = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.main_menu_activity, null);
		menuPopup = new PopupWindow(menuLayout,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		menuPopup.setBackgroundDrawable(getResources().getDrawable(
				android.R.color.transparent));
		menuPopup.setAnimationStyle(R.style.menushow);
		menuPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		menuPopup.setTouchable(true);
		menuPopup.setOutsideTouchable(true);
		menuLayout.setFocusableInTouchMode(true);
		// The popup takes focus, so key presses go to MenuKeyListener on its layout instead of
		// this activity.
		menuLayout.setOnKeyListener(new MenuKeyListener(this));
		menuPopup.showAsDropDown(parent);
		menuPopup.update();

		// Each menu item routes back to onClick, where its id picks the action.
		menuLayout.findViewById(R.id.menuAbout).setOnClickListener(this);
		menuLayout.findViewById(R.id.menuFeedback).setOnClickListener(this);
		menuLayout.findViewById(R.id.menuUpdate).setOnClickListener(this);
		menuLayout.findViewById(R.id.menu_settings).setOnClickListener(this);
		menuLayout.findViewById(R.id.menuPraise).setOnClickListener(this);
		menuLayout.findViewById(R.id.menuFAQ).setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results from request codes 1 and 2 stop the AppsState listeners, but only when the
		// result is RESULT_OK.
		if ((requestCode == 1 || requestCode == 2)) {
			if (resultCode == RESULT_OK) {
				appManager.stopListeners();
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first down event of a back press counts, since repeat count 0 leaves out a held
		// key. For example, a press at t=10000 shows the tip. A press at 11500 is within 2000 and
		// finishes the activity, while one at 12500 shows the tip again and restarts the window.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			long now = System.currentTimeMillis();
			if (now - lastBackPressTime > 2000) {
				Toast.makeText(this, getString(R.string.press_exit_tip),
						Toast.LENGTH_SHORT).show();
				lastBackPressTime = now;
			} else {
				finish();
			}
			// The back key is consumed in both branches, so super never sees it.
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onPageSelected(int position) {
		// Positions match the order of the fragments list: user, vendor, then the third list tab.
		switch (position) {
		case 0:
			EventRecorder.getInstance(this).recordEventByName(
					TrackingCodes.eventCode110000);
			break;
		case 1:
			EventRecorder.getInstance(this).recordEventByName(
					TrackingCodes.eventCode120000);
			break;
		case 2:
			EventRecorder.getInstance(this).recordEventByName(
					TrackingCodes.eventCode130000);
			break;

		default:
			break;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The MENU key toggles the same popup as ab_more, anchored on that button. SEARCH opens
		// search and still passes the key to super.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (menuPopup != null && menuPopup.isShowing()) {
				menuPopup.dismiss();
				menuPopup = null;
			} else {
				EventRecorder.getInstance(this).recordEventByName(
						TrackingCodes.eventCode170000);
				showMoreMenu(findViewById(R.id.ab_more));
			}
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			startActivity(new Intent(this, SearchAppsActivity.class));
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Sets the cached totalSize of the shared AppInfo to -1, then broadcasts refresh_app_size with
	 * the package name as pkgName.
	 */
	protected void refreshAppSize(String packageName) {
		AppInfo info = appManager.appsByPackage.get(packageName);
		info.totalSize = -1;

		Intent broadIntent = new Intent();
		broadIntent.setAction("refresh_app_size");
		broadIntent.putExtra("pkgName", packageName);
		sendBroadcast(broadIntent);
	}

	/**
	 * This needs a network connection. 259200000 ms is 72 hours. It checks when nothing is stored
	 * (-1) or when at least 72 hours have passed since the stored time, then stores the current
	 * time. For example, a check at T skips T+71h and runs again at T+72h.
	 */
	private void checkUpgrade() {
		if (!NetUtils.isNetworkAvailable(this)) {
			return;
		}

		preferences = PrefsManager.getInstance(getApplicationContext());
		long nextCheckTime = preferences.getLong("NEXT_CHECK_UPGRADE", -1);
		long currentTime = System.currentTimeMillis();
		if (nextCheckTime == -1
				|| currentTime - nextCheckTime >= 259200000L) {
			UpdateUtils.checkNewVersion(getApplicationContext(), handler);
			preferences.putLong("NEXT_CHECK_UPGRADE", currentTime);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	/**
	 * It is called from both onCreate and onNewIntent. Only MSG_CODE 1 does anything: it shows the
	 * update dialog for a Serializable UpdateInfo under NOTIFICATION_OBJ, if one is present. A
	 * missing code reads as -1 and is ignored.
	 */
	private void handleIntent(Intent intent) {
		if (intent == null || intent.getExtras() == null)
			return;

		Bundle bundle = intent.getExtras();
		int code = bundle.getInt("MSG_CODE", -1);
		switch (code) {
		case 1:
			UpdateInfo updateInfo = (UpdateInfo) bundle
					.getSerializable("NOTIFICATION_OBJ");
			if (updateInfo != null) {
				showUpdateDialog(updateInfo);
			}
			break;

		default:
			break;
		}

	}
}
