/*
 * Keeps one shared, grouped list of the installed apps and refreshes it when packages change.
 * loadInstalledPackages fills the package map, the active list and the four group lists. loadApps
 * then gives the main and secondary entries usage ratios and levels, and queues follow-up work on
 * a background HandlerThread. Package events are turned into messages for that thread, and
 * onPackageChanged removes the affected entries and posts code 513 to the state handler. Every
 * edit to the lists is made while holding lock.
 */
package net.zensaro.appmanager.tab;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.res.Resources;
import android.os.Build;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import com.ixvitro.sfdata.AppNameResolver;
import com.ixvitro.sfdata.SfRecord;
import com.ixvitro.batchuninstall.DisableGuard;
import net.zensaro.appmanager.LockApplication;
import net.zensaro.appmanager.usage.AppInfo;
import net.zensaro.appmanager.usage.UpdateInfo;
import net.zensaro.appmanager.records.LaunchRecordManager;
import net.zensaro.appmanager.prefs.ConfigStore;
import net.zensaro.appmanager.download.DownloadManager;
import net.zensaro.appmanager.download2.DownloadException;
import net.zensaro.appmanager.power.DiskUsageHelper;
import net.zensaro.appmanager.service.PackageChangeMonitor;
import net.zensaro.appmanager.service.PackageEvent;
import net.zensaro.appmanager.service.PackageEventListener;
import net.zensaro.appmanager.utils.AppComponentUtils;
import net.zensaro.appmanager.utils.AppReportTask;
import net.zensaro.appmanager.utils.AppReportUtils;
import net.zensaro.appmanager.utils.AppUtil;
import net.zensaro.appmanager.utils.Logger;
import net.zensaro.appmanager.utils.NetUtils;
import net.zensaro.appmanager.utils.PrefsManager;
import net.zensaro.appmanager.utils.UiUtils;
import net.zensaro.root.RootServiceClient;

/**
 * Shared by all callers through getInstance; it listens to PackageChangeMonitor from the moment it
 * is built.
 */
public class AppsState implements PackageEventListener {
	public double otherSize;
	public double totalSize;
	public boolean loaded;
	final Context context;
	private final DiskUsageHelper diskUsage;
	final StateMessageHandler handler;
	public final HashMap<String, AppInfo> appsByPackage = new HashMap<String, AppInfo>();
	public final ArrayList<AppInfo> activeApps = new ArrayList<AppInfo>();
	private List<?> installedPackages = new ArrayList();
	private OnLoadListener loadCallback;
	private OnLoadListener backupCallback;
	private static AppsState instance;
	public List packageInfos;
	private final PrefsManager prefs;
	public boolean needsLoad = true;
	final List<AppInfo> otherApps = new ArrayList<AppInfo>();
	public ArrayList mainApps = new ArrayList<AppInfo>();
	public ArrayList secondaryApps = new ArrayList<AppInfo>();
	public ArrayList tertiaryApps = new ArrayList<AppInfo>();
	private final Object lock = new Object();
	final PackageManager packageManager;
	final int flags;
	OnChangeListener refreshListener;
	OnChangeListener sizeListener;
	OnChangeListener updateListener;
	final DownloadManager downloader;
	private final HandlerThread loaderThread;
	public AppListHandler loaderHandler;

	/**
	 * Registers with the package monitor and starts the "Apps.Loader" thread at background
	 * priority, so loaderHandler can take messages once the constructor returns.
	 */
	private AppsState(Context c) {
		this.context = c;
		this.handler = new StateMessageHandler(this);
		this.diskUsage = DiskUsageHelper.getInstance(c);
		this.prefs = PrefsManager.getInstance(this.context);
		PackageChangeMonitor.getInstance(this.context).register();
		PackageChangeMonitor.getInstance(this.context).addListener(this);
		this.packageManager = this.context.getPackageManager();
		this.flags = 0;
		this.packageInfos = AppComponentUtils.queryBootReceivers(this.packageManager);

		this.downloader = DownloadManager.getInstance(this.context);
		this.loaderThread = new HandlerThread("Apps.Loader", Process.THREAD_PRIORITY_BACKGROUND);
		this.loaderThread.start();
		this.loaderHandler = new AppListHandler(this, this.loaderThread.getLooper());
		synchronized (this.appsByPackage) {
			try {
				// Waits at most one millisecond on the map's monitor, then returns whether or not
				// it was woken.
				this.appsByPackage.wait(1L);
			} catch (InterruptedException e) {
			}
		}
	}

	public void setLoadCallback(OnLoadListener c) {
		this.loadCallback = c;
	}

	protected void notifyLoadCallback() {
		if (this.loadCallback != null)
			this.loadCallback.onLoaded();
	}

	protected void notifyBackupCallback() {
		if (this.backupCallback != null)
			this.backupCallback.onLoaded();
	}

	/**
	 * Joins the disabled entries' package names with commas, so "a" and "b" become "a,b", and
	 * fetches their types, with replies going to handler. An empty otherApps sends nothing.
	 */
	public void exportDisabledApps() {
		if (this.otherApps.size() > 0) {
			String packagenames = this.otherApps.get(0).appInfo.packageName;
			for (int i = 1; i < this.otherApps.size(); ++i) {
				packagenames = packagenames + "," + this.otherApps.get(i).appInfo.packageName;
			}
			AppReportUtils.fetchAppTypesAsync(this.context, packagenames, this.handler);
		}
	}

	public void reportApps() {
		// Reports only when the "JOIN_EXPERIENCE" preference is on (it defaults to true) and Wi-Fi
		// is connected.
		if (this.prefs.getBoolean("JOIN_EXPERIENCE", true) && NetUtils.isWifiConnected(this.context))
			LockApplication.reportHandler.post(new AppReportTask(this.context, this.activeApps));
	}

	/**
	 * The first caller's Context builds the instance; later callers get that same instance and
	 * their Context is ignored.
	 */
	public static AppsState getInstance(Context c) {
		if (instance == null) {
			synchronized (AppsState.class) {
				if (instance == null)
					instance = new AppsState(c);
			}
		}
		return instance;
	}

	public void onPackageChanged(PackageEvent event) {
		synchronized (this.lock) {
			int i = 0;
			// Stays 0 when the package is not among the active apps
			int priority = 0;
			// Only an enabled entry counts as a match; it is dropped from both appsByPackage and
			// activeApps, and its priority chooses the group list below.
			while (i < this.activeApps.size()) {
				if ((this.activeApps.get(i).appInfo.packageName.equals(event.packageName))
						&& (this.activeApps.get(i).appInfo.enabled)) {
					this.appsByPackage.remove(this.activeApps.get(i).appInfo.packageName);
					priority = this.activeApps.remove(i).priority;
					break;
				}
				++i;
			}

			// removeAppFromList takes lock again, which works because Java monitors are re-entrant
			// for the thread already holding them.
			if (priority == 0) {
				removeAppFromList(event.packageName, this.mainApps);
				// No 513 message is sent for the package held in DisableGuard.lastTarget; clearing
				// that field below means it suppresses only one event.
				if (!event.packageName.equals(DisableGuard.lastTarget)) {
					Message m = this.handler.obtainMessage(513);
					m.arg1 = 0;
					this.handler.sendMessage(m);
					AppListCache.cachedList = null;
				}
			} else if (priority == 1) {
				removeAppFromList(event.packageName, this.secondaryApps);
				if (!event.packageName.equals(DisableGuard.lastTarget)) {
					Message m = this.handler.obtainMessage(513);
					m.arg1 = 1;
					this.handler.sendMessage(m);
					AppListCache.cachedList = null;
				}
			} else if (priority == 2) {
				removeAppFromList(event.packageName, this.tertiaryApps);
				if (!event.packageName.equals(DisableGuard.lastTarget)) {
					Message m = this.handler.obtainMessage(513);
					m.arg1 = 2;
					this.handler.sendMessage(m);
				}
			}

			DisableGuard.lastTarget = null;
			AppListCache.cachedList = null;

			LaunchRecordManager.getInstance(this.context).deleteRecord(event.packageName);
		}
	}

	/**
	 * tertiaryApps is not re-sorted here, because it stays in name order.
	 */
	protected void sortApps() {
		Collections.sort(this.mainApps, UiUtils.STATUS_COMPARATOR);
		Collections.sort(this.secondaryApps, UiUtils.STATUS_COMPARATOR);
		this.handler.sendEmptyMessage(524);
	}

	public void loadApps() {
		// Runs only while loaded is false; the flag is set first, so a second call does nothing.
		if (!this.loaded) {
			this.loaded = true;
			AppComponentUtils.applyComponentStates(this.packageManager, this.appsByPackage, this.packageInfos);

			this.diskUsage.clearCache();
			this.diskUsage.resetBatteryStats();
			this.totalSize = 0.0D;
			this.otherSize = 0.0D;

			// When the plugged state is nonzero, usage is not measured: every main and secondary
			// entry gets ratio 0, level 1 and is unpinned.
			if (ConfigStore.getInstance(this.context).getPluggedState() != 0) {
				Iterator iterator = this.mainApps.iterator();
				AppInfo info;
				while (iterator.hasNext()) {
					info = (AppInfo) iterator.next();
					info.usageRatio = 0.0D;
					info.level = 1;
					info.pinned = false;
				}
				iterator = this.secondaryApps.iterator();
				while (iterator.hasNext()) {
					info = (AppInfo) iterator.next();
					info.usageRatio = 0.0D;
					info.level = 1;
					info.pinned = false;
				}

			} else {
				// Per-uid usage is ignored when the total is below 10, and entries are reset as in
				// the plugged case.
				double size = this.diskUsage.getTotalPower(this.context);
				// The system figure is the starting value of the sum, so app levels are computed
				// against system plus app usage.
				this.totalSize += this.diskUsage.getSystemPower(this.context);

				if (size < 10.0D) {
					Iterator iterator = this.mainApps.iterator();
					AppInfo info;
					while (iterator.hasNext()) {
						info = (AppInfo) iterator.next();
						info.usageRatio = 0.0D;
						info.level = 1;
						info.pinned = false;
					}

					iterator = this.secondaryApps.iterator();
					while (iterator.hasNext()) {
						info = (AppInfo) iterator.next();
						info.usageRatio = 0.0D;
						info.level = 1;
						info.pinned = false;
					}
				} else {
					Iterator iterator = this.mainApps.iterator();
					AppInfo info;
					while (iterator.hasNext()) {
						info = (AppInfo) iterator.next();
						info.usageRatio = this.diskUsage.getUidPower(this.context, info.appInfo.uid);
						totalSize += info.usageRatio;
						info.pinned = false;
					}

					iterator = this.secondaryApps.iterator();
					while (iterator.hasNext()) {
						info = (AppInfo) iterator.next();
						info.usageRatio = this.diskUsage.getUidPower(this.context, info.appInfo.uid);
						this.totalSize += info.usageRatio;
						info.pinned = false;
					}

					iterator = this.mainApps.iterator();
					while (iterator.hasNext()) {
						info = (AppInfo) iterator.next();
						// updateLevel only runs after both loops, so each entry is measured
						// against the full sum rather than a partial one.
						info.updateLevel(this.totalSize);
					}

					iterator = this.secondaryApps.iterator();
					while (iterator.hasNext()) {
						info = (AppInfo) iterator.next();
						info.updateLevel(this.totalSize);
					}
				}
				// Doubled after the levels are set, e.g. system 4 plus apps 3 and 5 gives levels
				// against 12, then totalSize becomes 24; the doubling also applies when usage was
				// ignored.
				this.totalSize *= 2.0D;
			}

			Collections.sort(this.mainApps, UiUtils.STATUS_COMPARATOR);
			Collections.sort(this.secondaryApps, UiUtils.STATUS_COMPARATOR);

			// Messages 1, 2 and 3 are queued in that order on the loader thread.
			this.loaderHandler.sendEmptyMessage(1);
			this.loaderHandler.sendEmptyMessage(2);
			this.loaderHandler.sendEmptyMessage(3);
		}
	}

	public void loadNotificationStates() {
		// Runs only above API level 15 and when the root service connects; otherwise notification
		// states keep their values.
		if ((Build.VERSION.SDK_INT > 15) && (RootServiceClient.getInstance(this.context).connect())) {
			Iterator iterator = this.mainApps.iterator();
			int state;
			AppInfo info;
			while (iterator.hasNext()) {
				info = (AppInfo) iterator.next();
				try {
					state = RootServiceClient.getInstance(this.context).queryValue(info.appInfo.packageName,
							info.appInfo.uid);
					info.notificationState = state;
					// A -1 result is stored on this entry and then ends the whole scan, so
					// secondaryApps is not queried.
					if (state == -1)
						return;
				} catch (RemoteException e) {
				}
			}
			iterator = this.secondaryApps.iterator();
			while (iterator.hasNext()) {
				info = (AppInfo) iterator.next();
				try {
					state = RootServiceClient.getInstance(this.context).queryValue(info.appInfo.packageName,
							info.appInfo.uid);
					// Here a -1 ends the scan before it is stored, so the entry keeps its old
					// state.
					if (state == -1)
						return;
					info.notificationState = state;
				} catch (RemoteException e) {
				}
			}

		}
	}

	/**
	 * Returns the label of the matching entry, or an empty label when nothing matches.
	 */
	private String removeAppFromList(String pkg, ArrayList<AppInfo> list) {
		synchronized (this.lock) {
			String label = "";

			for (int i = 0; i < list.size(); ++i) {
				if (list.get(i).appInfo.packageName.equals(pkg)) {
					label = list.remove(i).label;
				}
			}

			return label;
		}
	}

	public void stopListeners() {
		if (this.refreshListener != null)
			this.refreshListener.onChanged();
		if (this.sizeListener != null)
			this.sizeListener.onChanged();
		if (this.updateListener != null)
			this.updateListener.onChanged();
	}

	final void loadInstalledPackages() {

		// The package query runs before the lock is taken, so a slow PackageManager call does not
		// block other users of lock.
		this.installedPackages = this.packageManager.getInstalledPackages(this.flags);
		synchronized (this.lock) {
			// needsLoad makes this a single rebuild; later calls skip everything after the query
			// until the flag is set to true again.
			if (this.needsLoad) {
				boolean selfInstalled = false;
				Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND);

				if (this.installedPackages == null)
					this.installedPackages = new ArrayList();
				// Every collection is cleared before the scan, so entries from an earlier load
				// never mix with new ones.
				this.mainApps.clear();
				this.tertiaryApps.clear();
				this.secondaryApps.clear();
				this.appsByPackage.clear();
				this.activeApps.clear();
				this.otherApps.clear();

				AppNameResolver resolver = null;
				try {
					resolver = new AppNameResolver(this.context);
					this.diskUsage.resetBatteryStats();
					for (int i = 0; i < this.installedPackages.size(); i++) {
						PackageInfo p = (PackageInfo) this.installedPackages.get(i);
						// This app's own package is skipped once
						if (!selfInstalled && "net.zensaro.appmanager".equals(p.packageName)) {
							selfInstalled = true;
							continue;
						}
						ApplicationInfo info = p.applicationInfo;
						// Disabled applications are left out of every list and out of the map.
						if (info.enabled) {
							synchronized (this.appsByPackage) {
								AppInfo app = createAppEntry(info);
								app.sortKey = p.versionCode;
								app.apkPath = p.versionName;
								app.loadLabel(this.context);
								app.loadIcon(context, this.packageManager);
								// System apps go to mainApps. Other apps are looked up: a record
								// with a non-empty pkgId goes to tertiaryApps when ztype is 2 and
								// to secondaryApps otherwise, and apps without a record are marked
								// disabled in otherApps.
								if (UiUtils.SYSTEM_APP_FILTER.accept(app.appInfo)) {
									app.priority = 0;
									this.mainApps.add(app);
								} else {
									SfRecord record = resolver.lookup(app.appInfo.packageName);
									if (record.pkgId.length() > 0) {
										if (record.ztype == 2) {
											app.priority = 2;
											app.versionName = record.describe;
											this.tertiaryApps.add(app);
										} else {
											app.priority = 1;
											app.versionName = record.describe;
											this.secondaryApps.add(app);
										}
									} else {
										app.enabled = false;
										this.otherApps.add(app);
									}
								}
							}
						}
					}
				} catch (Exception e) {
					// An exception ends the scan, but the lists keep the entries already added and
					// the flag and messages below still follow.
					Logger.logError("ApplicationsState", e.toString());
				} finally {
					if (resolver != null)
						resolver.close();
				}
				Collections.sort(this.tertiaryApps, UiUtils.NAME_COMPARATOR);
				// Cleared before messages 519 and 12 are sent, so the handlers that receive them
				// see a finished load.
				this.needsLoad = false;
				this.handler.sendEmptyMessage(519);
				this.loaderHandler.sendEmptyMessage(12);
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				return;
			}
		}
	}

	/**
	 * Adds the entry to the map, replacing any earlier one for that package, and moves an equal
	 * entry in activeApps to the end instead of listing it twice.
	 */
	AppInfo createAppEntry(ApplicationInfo info) {
		AppInfo entry = new AppInfo(this.context, info);
		appsByPackage.put(info.packageName, entry);
		if (activeApps.contains(entry)) {
			activeApps.remove(entry);
		}
		activeApps.add(entry);
		return entry;
	}

	long sizeOf(PackageStats stats) {
		// Code plus data bytes, or -2 when there are no stats.
		return stats != null ? stats.codeSize + stats.dataSize : -2L;
	}

	@Override
	public void onPackageEvent(PackageEvent event) {
		if (event != null) {
			Message message = this.loaderHandler.obtainMessage();

			// A size refresh becomes message 14 carrying the package name; any other event becomes
			// message 4 carrying the event itself.
			if (event.action.equals("refresh_app_size")) {
				message.what = 14;
				message.obj = event.packageName;
			} else {
				message.what = 4;
				message.obj = event;
				// arg1 is 1 for a removal or for a change that left the app disabled; if the
				// package cannot be found, arg1 stays at 0.
				if (event.action.equals("android.intent.action.PACKAGE_REMOVED"))
					message.arg1 = 1;
				else if (event.action.equals("android.intent.action.PACKAGE_CHANGED")) {
					try {
						if (!this.packageManager.getApplicationInfo(event.packageName, PackageManager.GET_META_DATA).enabled)
							message.arg1 = 1;
					} catch (PackageManager.NameNotFoundException e1) {
						e1.printStackTrace();
					}
				}
			}
			this.loaderHandler.sendMessage(message);
		}
	}

	public void downloadUpdate(UpdateInfo info) {
		try {
			// The file is saved as UU.apk in the external "uu" directory with the expected MD5,
			// which is where UpdateDownloadCallback later reads and checks it.
			this.downloader.startDownload(info.downloadUrl,
					this.context.getResources().getString(net.zensaro.appmanager.R.string.app_name), "UU",
					AppUtil.getExternalDirPath(this.context, "uu"), "UU.apk", info.fileMd5, 4099, -1, null,
					AppReportUtils.getTaskUuid(this.context.getApplicationContext()));

			// The callback is added only after startDownload returns, so if the start fails, no
			// listener is left behind.
			this.downloader.addListener(new UpdateDownloadCallback(this, info));
		} catch (Resources.NotFoundException e) {
		} catch (DownloadException e) {
		}
	}

	public void setRefreshListener(OnChangeListener l) {
		this.refreshListener = l;
	}

	public void setSizeListener(OnChangeListener l) {
		this.sizeListener = l;
	}

	public void setUpdateListener(OnChangeListener l) {
		this.updateListener = l;
	}
}
