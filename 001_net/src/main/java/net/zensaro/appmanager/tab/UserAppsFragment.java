/*
 * The User tab of the app list: AppsState.mainApps shown through AppListAdapter, with a bottom bar
 * that acts on the checked apps. Each action takes the checks with takeChecked(true), records the
 * apps it queued in a per-operation list and tells AppTabActivity.handler. As kill-queue or backup
 * callbacks arrive, each app is taken off its list; when a list empties, the totals go to the
 * handler. Methods that touch those lists lock the fragment, so callbacks and button actions don't
 * interleave their updates.
 */
package net.zensaro.appmanager.tab;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvitro.appkiller.DeviceAdminUtil;
import com.ixvitro.appkiller.KillListener;
import com.ixvitro.appkiller.KillQueueManager;
import com.ixvitro.batchuninstall.BatchFacade;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.zensaro.appmanager.R;
import net.zensaro.appmanager.usage.AppInfo;
import net.zensaro.appmanager.usage.AppListItem;
import net.zensaro.appmanager.utils.UiUtils;

/**
 * The User tab: appManager.mainApps, with the bottom operations bar on the checked apps.
 * Uninstall and disable run through KillQueueManager, backup through BatchFacade and green
 * through AutoBootHelper; their progress and results go to AppTabActivity.handler.
 */
public class UserAppsFragment extends ListFragment implements OnChangeListener,
		View.OnClickListener, KillListener {
	private TextView emptyView;
	private ProgressBar loadingBar;
	private TextView choiceCountView;
	Button leftButton, rightButton;
	private View moreButton;
	private View bottomLayout;
	private PopupWindow moreMenu;
	AppListAdapter appListAdapter;
	AppsState appManager;
	WeakReference activityRef;
	private Context appContext;

	// Queued apps of each operation, in queue order, and the counts reported when it ends.
	private final List<AppInfo> uninstalling = new ArrayList<AppInfo>();
	/**
	 * Per package, the item for the fly-to-recycle animation, kept from queueing until the
	 * uninstall result arrives.
	 */
	private final HashMap<String, AppListItem> flyItems = new HashMap<String, AppListItem>();
	/**
	 * uninstallTotal keeps growing while a batch runs, so apps queued mid-batch join the same
	 * final report; both counters go back to 0 when the list empties.
	 */
	private int uninstallTotal, uninstallDone;
	private final List<AppInfo> disabling = new ArrayList<AppInfo>();
	private int disableDone;
	private final List<AppInfo> backingUp = new ArrayList<AppInfo>();
	private int backupDone;

	public static UserAppsFragment newInstance() {
		return new UserAppsFragment();
	}

	ArrayList getApps() {
		return appManager.mainApps;
	}

	void listenForChanges() {
		// From now on, AppsState calls onChanged when the list reloads.
		appManager.setRefreshListener(this);
	}

	/**
	 * Left uninstalls and right backs up; the more menu disables or greens.
	 */
	void initButtons(View popup) {
		leftButton.setText(R.string.app_detail_btn_unstall);
		rightButton.setText(R.string.label_app_backup);
		TextView disableText = (TextView) popup.findViewById(R.id.tv_disable);
		disableText.setText(R.string.label_app_disable);
		disableText.setOnClickListener(this);
	}

	void onLeftButton() {
		uninstallChecked();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View hostView = inflater.inflate(R.layout.fragment_app_list, container,
				false);
		loadingBar = (ProgressBar) hostView.findViewById(R.id.pb_loading);
		emptyView = (TextView) hostView.findViewById(R.id.tv_empty);
		initBottomOperations(hostView, inflater);

		// needsLoad means the list is still loading, so the spinner shows and the empty text waits
		// for onChanged.
		if (!appManager.needsLoad) {
			loadingBar.setVisibility(View.GONE);
			emptyView.setVisibility(getApps().size() == 0 ? View.VISIBLE : View.GONE);
		} else {
			loadingBar.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}
		updateChoiceCount();
		return hostView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate runs before onCreateView, so appManager and the adapter exist by the time the
		// views read them.
		activityRef = new WeakReference((AppTabActivity) getActivity());
		appContext = ((Activity) activityRef.get()).getApplicationContext();
		appManager = AppsState.getInstance(appContext);
		listenForChanges();
		appListAdapter = new AppListAdapter((Activity) activityRef.get(),
				getApps(), AppTabActivity.handler);
		// Every adapter change recounts the checks through updateChoiceCount.
		appListAdapter.registerDataSetObserver(new ChoiceCountObserver(this));
		setListAdapter(appListAdapter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		KillQueueManager.getInstance().removeListener(this);
	}

	private void initBottomOperations(View hostView, LayoutInflater inflater) {
		bottomLayout = hostView.findViewById(R.id.ll_bottom_operations);
		bottomLayout.setVisibility(View.VISIBLE);
		inflater.inflate(R.layout.layout_tab_operations, (ViewGroup) bottomLayout, true);
		choiceCountView = (TextView) hostView.findViewById(R.id.tv_app_choice_count);
		leftButton = (Button) hostView.findViewById(R.id.btn_left_button);
		rightButton = (Button) hostView.findViewById(R.id.btn_right_button);
		moreButton = hostView.findViewById(R.id.btn_more);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);

		View popup = inflater.inflate(R.layout.layout_bottom_operation_popup, null);
		moreMenu = new PopupWindow(popup, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		moreMenu.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
		moreMenu.setTouchable(true);
		moreMenu.setOutsideTouchable(true);
		moreMenu.setAnimationStyle(R.style.bottom_menu_show);
		TextView greenText = (TextView) popup.findViewById(R.id.tv_backup);
		greenText.setText(R.string.btn_label_greening);
		greenText.setOnClickListener(this);
		initButtons(popup);
	}

	/**
	 * Shows how many apps are checked; the bar's buttons work only when some are.
	 */
	final void updateChoiceCount() {
		// The observer can fire before onCreateView has made the bar, so nothing is done until
		// then.
		if (choiceCountView == null) {
			return;
		}
		// This counts from the shared list, not from the adapter's snapshot, and leaves the checks
		// in place.
		int count = takeChecked(false).size();
		choiceCountView.setText("" + count);
		leftButton.setEnabled(count > 0);
		rightButton.setEnabled(count > 0);
		moreButton.setEnabled(count > 0);
	}

	/**
	 * The checked apps of this tab; with clear, their checks are taken off.
	 */
	private List<AppInfo> takeChecked(boolean clear) {
		List<AppInfo> checked = new ArrayList<AppInfo>();
		ArrayList apps = getApps();
		for (int i = 0; i < apps.size(); i++) {
			AppInfo app = (AppInfo) apps.get(i);
			if (app.pinned) {
				checked.add(app);
				if (clear) {
					app.pinned = false;
				}
			}
		}
		// Clearing checks refreshes the adapter, which also resets the bar through the observer.
		if (clear && checked.size() > 0) {
			appListAdapter.notifyDataSetChanged();
		}
		return checked;
	}

	@Override
	public void onClick(View v) {
		// Any click closes the more menu first, so picking a menu entry both runs it and hides the
		// menu.
		if (moreMenu.isShowing()) {
			moreMenu.dismiss();
		}
		switch (v.getId()) {
		case R.id.btn_left_button:
			onLeftButton();
			break;
		case R.id.btn_right_button:
			backupChecked();
			break;
		case R.id.btn_more:
			moreMenu.showAtLocation(getActivity().getWindow().getDecorView(),
					Gravity.BOTTOM | Gravity.RIGHT, 30, bottomLayout.getHeight());
			break;
		case R.id.tv_disable:
			disableChecked();
			break;
		case R.id.tv_backup:
			greenChecked();
			break;
		}
	}

	/**
	 * Queues the checked apps for uninstall (KillQueueManager mode 0). An active device admin is
	 * not queued; its dialog shows instead.
	 */
	final synchronized void uninstallChecked() {
		Activity activity = (Activity) activityRef.get();
		KillQueueManager queue = KillQueueManager.getInstance();
		queue.setContext(appContext);
		queue.addListener(this);
		int queued = 0;
		// Checks are cleared for every app, an active device admin included, even though that app
		// is not queued.
		for (AppInfo app : takeChecked(true)) {
			if (DeviceAdminUtil.isDeviceAdminActive(activity, app.appInfo.packageName)) {
				UiUtils.showDeviceAdminDialog(activity);
				continue;
			}
			uninstalling.add(app);
			// The fly item is taken now, while the row is on screen; it is dropped again if the
			// queue refuses the app.
			flyItems.put(app.appInfo.packageName, flyItem(app));
			if (queue.addPendingKill(app, 0)) {
				queued++;
			} else {
				uninstalling.remove(app);
				flyItems.remove(app.appInfo.packageName);
			}
		}
		if (queued > 0) {
			uninstallTotal += queued;
			// Message 278 is sent only when at least one app got into the queue.
			AppTabActivity.handler.sendEmptyMessage(278);
		}
	}

	/**
	 * The item for 257: the app's label and icon, and where its row's icon is on the screen, from
	 * where it flies to the recycle button.
	 */
	private AppListItem flyItem(AppInfo app) {
		AppListItem item = new AppListItem();
		item.label = app.label;
		item.packageName = app.appInfo.packageName;
		item.icon = app.icon;
		ListView listView = getListView();
		// Only rows on screen are searched; for an app scrolled out of view the icon position and
		// size keep their defaults.
		for (int i = 0; i < listView.getChildCount(); i++) {
			View row = listView.getChildAt(i);
			if (app.equals(row.getTag())) {
				View iconView = row.findViewById(R.id.iv_icon);
				int[] location = new int[2];
				iconView.getLocationOnScreen(location);
				item.iconLeft = location[0];
				item.iconTop = location[1];
				item.iconSize = iconView.getWidth();
				break;
			}
		}
		return item;
	}

	/**
	 * Queues the checked apps to be disabled (KillQueueManager mode 1).
	 */
	final synchronized void disableChecked() {
		KillQueueManager queue = KillQueueManager.getInstance();
		queue.setContext(appContext);
		queue.addListener(this);
		int queued = 0;
		for (AppInfo app : takeChecked(true)) {
			disabling.add(app);
			// Mode 1 is disable; refused apps are taken back off the list, so only queued apps are
			// waited for.
			if (queue.addPendingKill(app, 1)) {
				queued++;
			} else {
				disabling.remove(app);
			}
		}
		if (queued > 0) {
			AppTabActivity.handler.sendEmptyMessage(275);
		}
	}

	final synchronized void backupChecked() {
		int queued = 0;
		for (AppInfo app : takeChecked(true)) {
			backingUp.add(app);
			// BatchFacade reports back through onInstallFinished on this fragment; 272 carries the
			// number actually started.
			if (BatchFacade.backupApp(app, appContext, this)) {
				queued++;
			} else {
				backingUp.remove(app);
			}
		}
		if (queued > 0) {
			Message msg = AppTabActivity.handler.obtainMessage(272);
			msg.arg1 = queued;
			AppTabActivity.handler.sendMessage(msg);
		}
	}

	final void greenChecked() {
		List<String> packages = new ArrayList<String>();
		for (AppInfo app : takeChecked(true)) {
			packages.add(app.appInfo.packageName);
		}
		if (packages.size() > 0) {
			// 281 is sent before the thread starts, so it reaches the handler ahead of the task's
			// 288 and 289.
			AppTabActivity.handler.sendEmptyMessage(281);
			new Thread(new GreenAppsTask(appContext, packages, AppTabActivity.handler)).start();
		}
	}

	/**
	 * Removes and returns the first app with that package, or null when none matches, which is how
	 * callers tell which operation a result belongs to.
	 */
	private static AppInfo remove(List<AppInfo> apps, String packageName) {
		for (int i = 0; i < apps.size(); i++) {
			if (apps.get(i).appInfo.packageName.equals(packageName)) {
				return apps.remove(i);
			}
		}
		return null;
	}

	/**
	 * One app left the kill queue. The last uninstall of a single app flies to the recycle button
	 * (257); the last of several closes the dialog and reports the count (279, 280). Otherwise the
	 * dialog names the next app (292).
	 */
	private synchronized void onKillResult(String packageName, boolean success, int code) {
		AppTabHandler handler = AppTabActivity.handler;
		// A package on neither list, such as one queued by another screen, is ignored. Uninstall
		// is checked first, so a package queued for both is taken as an uninstall.
		if (remove(uninstalling, packageName) != null) {
			AppListItem item = flyItems.remove(packageName);
			if (success) {
				uninstallDone++;
			}
			if (uninstalling.size() > 0) {
				// While apps remain, the head of the list, the next in queue order, is named.
				handler.sendMessage(handler.obtainMessage(292, uninstalling.get(0).label));
				return;
			}
			if (uninstallTotal == 1) {
				// Example: one uninstall that fails with code 5 sends 257 carrying resultCode 5;
				// if it succeeds, resultCode is 0 and 293 follows 1000 ms later. A batch of three
				// with two successes sends 279, then 280 with arg1 2, then 293 at once.
				item.resultCode = success ? 0 : code;
				handler.sendMessage(handler.obtainMessage(257, item));
			} else {
				handler.sendEmptyMessage(279);
				Message msg = handler.obtainMessage(280);
				msg.arg1 = uninstallDone;
				handler.sendMessage(msg);
			}
			if (uninstallDone > 0) {
				handler.sendEmptyMessageDelayed(293, uninstallTotal == 1 ? 1000 : 0);
			}
			uninstallTotal = 0;
			uninstallDone = 0;
		} else if (remove(disabling, packageName) != null) {
			if (success) {
				disableDone++;
			}
			// Disable has no total of its own: the report goes out when the list empties, with the
			// number that succeeded.
			if (disabling.size() == 0) {
				handler.sendEmptyMessage(276);
				Message msg = handler.obtainMessage(277);
				msg.arg1 = disableDone;
				handler.sendMessage(msg);
				disableDone = 0;
			}
		}
	}

	@Override
	public void onInstallFinished(String packageName, boolean success, int code) {
		synchronized (this) {
			// Results for packages this fragment did not back up are ignored.
			if (remove(backingUp, packageName) == null) {
				return;
			}
			if (success) {
				backupDone++;
			}
			if (backingUp.size() == 0) {
				AppTabHandler handler = AppTabActivity.handler;
				handler.sendEmptyMessage(273);
				Message msg = handler.obtainMessage(274);
				msg.arg1 = backupDone;
				handler.sendMessage(msg);
				backupDone = 0;
			}
		}
	}

	@Override
	public void onStopFinished(String packageName, boolean success, int code) {
		// Stop and kill results take the same path; the list a package sits on decides whether it
		// counts as uninstall or disable.
		onKillResult(packageName, success, code);
	}

	@Override
	public void onKillFinishedMode(String packageName, boolean success, int code) {
		onKillResult(packageName, success, code);
	}

	/**
	 * The remaining KillListener callbacks are not used by this tab.
	 */
	@Override
	public void onKillsDone() {
	}

	@Override
	public void onKillStarted(String packageName, int progress) {
	}

	@Override
	public void onKillFinishedNamed(String packageName, String label, boolean success, int code) {
	}

	@Override
	public void onKillFinished(String packageName, boolean success) {
	}

	@Override
	public void onStopsDone() {
	}

	@Override
	public void onStopStarted(String packageName, int progress) {
	}

	@Override
	public void onStopFinishedNamed(String packageName, String label, boolean success, int code) {
	}

	@Override
	public void onInstallsDone() {
	}

	/**
	 * AppsState calls this when the list reloads. The null checks cover calls made before
	 * onCreateView has built the views. The adapter refresh also updates the bar through the
	 * observer.
	 */
	@Override
	public void onChanged() {
		if (loadingBar != null) {
			loadingBar.setVisibility(View.GONE);
		}
		if (emptyView != null) {
			emptyView.setVisibility(getApps().size() == 0 ? View.VISIBLE : View.GONE);
		}
		if (appListAdapter != null) {
			appListAdapter.notifyDataSetChanged();
		}
	}
}
