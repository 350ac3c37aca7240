/*
 * Does the package work for AppsState on a background Looper, one queued message at a time.
 * Messages 1 to 3 ask the PackageManager, through reflection, for the sizes of the main, secondary
 * or tertiary list; each answer comes back through a PackageStatsObserver. Messages 4 and 14
 * rebuild the entry for one package, pick its list from SYSTEM_APP_FILTER and an AppNameResolver
 * lookup, and then post that list's size request. Messages 10, 12 and 15 hand loading and sorting
 * back to AppsState. All of this reads and changes the lists and fields held by the shared
 * AppsState.
 */
package net.zensaro.appmanager.tab;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;

import com.ixvitro.sfdata.AppNameResolver;
import com.ixvitro.sfdata.SfRecord;
import net.zensaro.appmanager.service.PackageEvent;
import net.zensaro.appmanager.usage.AppInfo;
import net.zensaro.appmanager.utils.AppComponentUtils;
import net.zensaro.appmanager.utils.Logger;
import net.zensaro.appmanager.utils.UiUtils;
import net.zensaro.root.RootServiceClient;

/**
 * Because this is a Handler, messages are queued and run in order on the Looper given to the
 * constructor. Two list edits from this class never overlap each other.
 */
public class AppListHandler extends Handler {
	// Requests the package sizes of enabled entries that have none yet (-1).
	private void requestSizes(ArrayList list) {
		// One try covers the whole loop. An exception from any entry ends the pass, and the
		// entries after it are not queried until the next message 1, 2 or 3.
		try {
			int size = list.size();
			for (int i = 0; i <= size - 1; i++) {
				final AppInfo appEntry = (AppInfo) list.get(i);
				// Only enabled entries still marked -1 are queried. Every entry placed by messages
				// 4 and 14 has totalSize reset to -1, so it is queried again.
				if ((appEntry.totalSize == -1) && (appEntry.appInfo.enabled)) {
					// The method is looked up by reflection on the PackageManager's runtime class,
					// once for every qualifying entry.
					Method getSizeInfo = state.packageManager.getClass()
							.getMethod("getPackageSizeInfo", new Class[] {
									String.class, IPackageStatsObserver.class });
					// Each query gets its own observer, and the answer arrives later.
					// onGetStatsCompleted finds its entry by package name in appsByPackage, so the
					// size goes to whichever entry is registered there at that moment.
					PackageStatsObserver packageStatsObserver = new PackageStatsObserver(
							this);
					getSizeInfo.invoke(state.packageManager,
							new Object[] { appEntry.appInfo.packageName,
									packageStatsObserver });
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Shared with PackageStatsObserver, which reads its lists, context and handler through
	 * owner.state.
	 */
	final AppsState state;

	/**
	 * The looper decides which thread runs handleMessage, and so which thread does every list
	 * change below.
	 */
	public AppListHandler(AppsState appsState, Looper looper) {
		super(looper);
		this.state = appsState;
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case 1:
			requestSizes(state.mainApps);
			break;
		case 2:
			requestSizes(state.secondaryApps);
			break;
		case 3:
			requestSizes(state.tertiaryApps);
			break;
		case 4: {
			// For message 4, obj must be a PackageEvent. arg1 == 1 only forwards the event to
			// onPackageChanged; any other arg1 rebuilds the package's entry from scratch.
			final PackageEvent event = (PackageEvent) message.obj;
			if (message.arg1 == 1) {
				state.onPackageChanged(event);
			} else {
				AppNameResolver nameResolver = null;
				try {
					// If the package is no longer installed, this throws NameNotFoundException.
					// The catch below only logs it, so no list is changed.
					PackageInfo packageInfo = state.packageManager
							.getPackageInfo(event.packageName, state.flags);
					final AppInfo appInfo = state
							.createAppEntry(packageInfo.applicationInfo);
					// A disabled package returns from handleMessage before any list is touched.
					// The finally block still runs, with nameResolver still null.
					if (!appInfo.appInfo.enabled) {
						return;
					}
					appInfo.sortKey = packageInfo.versionCode;
					appInfo.apkPath = packageInfo.versionName;

					appInfo.loadLabel(state.context);
					appInfo.loadIcon(state.context, state.packageManager);
					// The boot receivers are queried again for every event and replace
					// state.packageInfos, before the component states are applied to the new
					// entry.
					state.packageInfos = AppComponentUtils
							.queryBootReceivers(state.packageManager);
					AppComponentUtils.applyStatesToApp(
							state.packageManager, appInfo,
							state.packageInfos);
					// The root-service query runs only above API 15. A RemoteException leaves
					// appInfo.notificationState as createAppEntry set it.
					if (Build.VERSION.SDK_INT > 15) {
						try {
							appInfo.notificationState = RootServiceClient.getInstance(
									state.context).queryValue(
									appInfo.appInfo.packageName,
									appInfo.appInfo.uid);
						} catch (RemoteException remoteException) {
						}
					}
					// Tells the append-and-sort step whether the search loop already put the entry
					// back in place. Only one of the three lists is searched in any one call.
					boolean replaced = false;
					// System-filtered apps go to mainApps with priority 0. Everything else goes
					// through the resolver lookup and lands in the secondary or tertiary list.
					if (UiUtils.SYSTEM_APP_FILTER.accept(appInfo.appInfo)) {
						appInfo.priority = 0;
						// The first entry with the same package name is swapped in place, and
						// level and usageRatio carry over. Example: mainApps [A, B, C] and an
						// event for B gives [A, B', C], with no sort.
						for (int i = 0; i < state.mainApps.size(); i++) {
							AppInfo item = (AppInfo) (state.mainApps
									.get(i));
							if (item.appInfo.packageName
									.equals(appInfo.appInfo.packageName)) {
								appInfo.totalSize = -1;
								state.mainApps.remove(item);
								appInfo.level = item.level;
								appInfo.usageRatio = item.usageRatio;
								state.mainApps.add(i, appInfo);
								replaced = true;
								break;
							}
						}
						// A package not yet in the list is appended, and the list is sorted again
						// by STATUS_COMPARATOR so the new entry takes its place.
						if (!replaced) {
							appInfo.totalSize = -1;
							state.mainApps.add(appInfo);
							Collections.sort(state.mainApps,
									UiUtils.STATUS_COMPARATOR);
						}
						// Sizes are requested again for the changed list, because totalSize was
						// reset to -1.
						sendEmptyMessage(1);
					} else {
						// The resolver is opened only for apps outside the system filter. The
						// finally block closes it on every path, including a failed lookup.
						nameResolver = new AppNameResolver(state.context);
						SfRecord sfRecord = nameResolver
								.lookup(appInfo.appInfo.packageName);
						// A non-empty pkgId counts as a record found. If ztype is 2, the entry
						// goes to tertiaryApps with priority 2; any other ztype sends it to
						// secondaryApps with priority 1. Both set enabled true.
						if (sfRecord.pkgId.length() > 0) {
							appInfo.enabled = true;
							if (sfRecord.ztype == 2) {
								appInfo.priority = 2;
								appInfo.versionName = sfRecord.describe;
								for (int i = 0; i < state.tertiaryApps.size(); i++) {
									AppInfo item = (AppInfo) state.tertiaryApps
											.get(i);
									if (item.appInfo.packageName
											.equals(appInfo.appInfo.packageName)) {
										appInfo.totalSize = -1;
										state.tertiaryApps.remove(item);
										appInfo.level = item.level;
										appInfo.usageRatio = item.usageRatio;
										state.tertiaryApps.add(i, appInfo);
										replaced = true;
										break;
									}
								}
								if (!replaced) {
									appInfo.totalSize = -1;
									state.tertiaryApps.add(appInfo);
									Collections.sort(state.tertiaryApps,
											UiUtils.NAME_COMPARATOR);
								}
								sendEmptyMessage(3);
							} else {
								appInfo.priority = 1;
								appInfo.versionName = sfRecord.describe;
								for (int i = 0; i < state.secondaryApps
										.size(); i++) {
									AppInfo item = (AppInfo) state.secondaryApps
											.get(i);
									if (item.appInfo.packageName
											.equals(appInfo.appInfo.packageName)) {
										appInfo.totalSize = -1;
										state.secondaryApps.remove(item);
										appInfo.level = item.level;
										appInfo.usageRatio = item.usageRatio;
										state.secondaryApps.add(i, appInfo);
										replaced = true;
										break;
									}
								}
								if (!replaced) {
									appInfo.totalSize = -1;
									state.secondaryApps.add(appInfo);
									Collections.sort(state.secondaryApps,
											UiUtils.STATUS_COMPARATOR);
								}
								sendEmptyMessage(2);
							}
						} else {
							// With no record, the entry still goes to tertiaryApps with priority
							// 2, but with enabled false, and describe is copied as it is.
							appInfo.enabled = false;
							appInfo.priority = 2;
							appInfo.versionName = sfRecord.describe;
							for (int i = 0; i < state.tertiaryApps.size(); i++) {
								AppInfo item = (AppInfo) state.tertiaryApps
										.get(i);
								if (item.appInfo.packageName
										.equals(appInfo.appInfo.packageName)) {
									appInfo.totalSize = -1;
									state.tertiaryApps.remove(item);
									appInfo.level = item.level;
									appInfo.usageRatio = item.usageRatio;
									state.tertiaryApps.add(i, appInfo);
									replaced = true;
									break;
								}
							}
							if (!replaced) {
								appInfo.totalSize = -1;
								state.tertiaryApps.add(appInfo);
								Collections.sort(state.tertiaryApps,
										UiUtils.NAME_COMPARATOR);
							}
							sendEmptyMessage(3);
						}
					}
					// Whether a match is found depends on AppInfo.equals. On a match, the old
					// element is removed and the new one added, so it ends up last in activeApps.
					if (!state.activeApps.contains(appInfo)) {
						state.activeApps.add(appInfo);
					} else {
						state.activeApps.remove(appInfo);
						state.activeApps.add(appInfo);
					}
				} catch (PackageManager.NameNotFoundException nameNotFoundException) {
					Logger.logWarning("ApplicationsState", nameNotFoundException.toString());
				} finally {
					if (nameResolver != null) {
						nameResolver.close();
					}
				}
			}

			break;
		}
		// Messages 10 and 12 start AppsState's loading of installed packages and of the app lists.
		// The work runs on this handler's thread.
		case 10:
			state.loadInstalledPackages();
			break;
		case 12: {
			state.loadApps();
			break;
		}
		case 14: {
			AppNameResolver nameResolver = null;
			// For message 14, obj is the package name as a String instead of a PackageEvent.
			final String packageName = (String) message.obj;
			try {
				PackageInfo packageInfo = state.packageManager.getPackageInfo(
						packageName, state.flags);
				// Unlike message 4, the enabled check comes before createAppEntry, so a disabled
				// package never gets an entry object.
				if (!packageInfo.applicationInfo.enabled) {
					return;
				}
				AppInfo appInfo = state
						.createAppEntry(packageInfo.applicationInfo);
				appInfo.sortKey = packageInfo.versionCode;
				appInfo.apkPath = packageInfo.versionName;
				appInfo.loadLabel(state.context);

				appInfo.loadIcon(state.context, state.packageManager);
				state.packageInfos = AppComponentUtils
						.queryBootReceivers(state.packageManager);

				AppComponentUtils.applyStatesToApp(state.packageManager,
						appInfo, state.packageInfos);

				// The same root-service query as message 4, except that here any Exception is
				// caught and dropped, not only RemoteException.
				if (Build.VERSION.SDK_INT > 15) {
					try {
						appInfo.notificationState = RootServiceClient.getInstance(
								state.context).queryValue(
								appInfo.appInfo.packageName,
								appInfo.appInfo.uid);
					} catch (Exception remoteException) {
					}
				}
				boolean replaced = false;
				if (UiUtils.SYSTEM_APP_FILTER.accept(appInfo.appInfo)) {
					appInfo.priority = 0;
					for (int i = 0; i < state.mainApps.size(); i++) {
						AppInfo item = (AppInfo) (state.mainApps.get(i));
						if (item.appInfo.packageName.equals(appInfo.appInfo.packageName)) {
							appInfo.totalSize = -1;
							state.mainApps.remove(item);
							appInfo.level = item.level;
							appInfo.usageRatio = item.usageRatio;
							// Message 14 also keeps the old entry's pinned flag, which message 4
							// does not copy.
							appInfo.pinned = item.pinned;
							state.mainApps.add(i, appInfo);
							replaced = true;
							break;
						}
					}
					// Here the new entry is only appended, with no sort. The list keeps that order
					// until message 15 or some other sort runs.
					if (!replaced) {
						appInfo.totalSize = -1;
						state.mainApps.add(appInfo);
					}
					sendEmptyMessage(1);
				} else {
					nameResolver = new AppNameResolver(state.context);
					SfRecord sfRecord = nameResolver
							.lookup(appInfo.appInfo.packageName);
					if (sfRecord.pkgId.length() > 0) {
						appInfo.enabled = true;
						if (sfRecord.ztype == 2) {
							appInfo.priority = 2;
							appInfo.versionName = sfRecord.describe;
							for (int i = 0; i < state.tertiaryApps.size(); i++) {
								AppInfo item = (AppInfo) (state.tertiaryApps
										.get(i));
								if (item.appInfo.packageName.equals(appInfo.appInfo.packageName)) {
									appInfo.totalSize = -1;
									state.tertiaryApps.remove(item);
									appInfo.level = item.level;
									appInfo.usageRatio = item.usageRatio;
									appInfo.pinned = item.pinned;
									state.tertiaryApps.add(i, appInfo);
									replaced = true;
									break;
								}
							}
							if (!replaced) {
								appInfo.totalSize = -1;
								state.tertiaryApps.add(appInfo);
							}
							sendEmptyMessage(3);
						} else {
							appInfo.priority = 1;
							appInfo.versionName = sfRecord.describe;
							for (int i = 0; i < state.secondaryApps.size(); i++) {
								AppInfo item = (AppInfo) state.secondaryApps
										.get(i);
								if (item.appInfo.packageName
										.equals(appInfo.appInfo.packageName)) {
									appInfo.totalSize = -1;
									state.secondaryApps.remove(item);
									appInfo.level = item.level;
									appInfo.usageRatio = item.usageRatio;
									appInfo.pinned = item.pinned;
									state.secondaryApps.add(i, appInfo);
									replaced = true;
									break;
								}
							}
							if (!replaced) {
								appInfo.totalSize = -1;
								state.secondaryApps.add(appInfo);
							}
							sendEmptyMessage(2);
						}
					} else {
						appInfo.enabled = false;
						appInfo.priority = 2;
						appInfo.versionName = sfRecord.describe;
						for (int i = 0; i < state.tertiaryApps.size(); i++) {
							AppInfo item = (AppInfo) state.tertiaryApps
									.get(i);
							if (item.appInfo.packageName.equals(appInfo.appInfo.packageName)) {
								appInfo.totalSize = -1;
								state.tertiaryApps.remove(item);
								appInfo.level = item.level;
								appInfo.usageRatio = item.usageRatio;
								appInfo.pinned = item.pinned;
								state.tertiaryApps.add(i, appInfo);
								replaced = true;
								break;
							}
						}
						if (!replaced) {
							appInfo.totalSize = -1;
							state.tertiaryApps.add(appInfo);
						}
						sendEmptyMessage(3);
					}
				}
				if (!state.activeApps.contains(appInfo)) {
					state.activeApps.add(appInfo);
				} else {
					state.activeApps.remove(appInfo);
					state.activeApps.add(appInfo);
				}
			} catch (Exception exception) {
				Logger.logWarning("ApplicationsState", exception.toString()
						+ " ***************");
			} finally {
				if (nameResolver != null) {

					nameResolver.close();

				}
			}

			break;
		}

		case 15:
			// Message 15 hands the re-sorting of all lists to AppsState.
			state.sortApps();
			break;

		default: {
			// do nothing
		}
		}

	}
}
