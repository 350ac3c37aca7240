/*
 * Decides when to show tips about monitored apps and carries out force stops. Per-app records are
 * kept through GreenManager and global counters through GreenPrefs. shouldNotify filters a package
 * with isMonitored and a running check. notifyRecord then raises the record's level and posts
 * message 1 or 2 to the WeakHandler, which shows the matching dialog, while canNotifyToday rations
 * the first-time tips. removeFromList and the two stopGreenApps methods force stop packages and
 * raise both the per-app and the global stop counts.
 */
package com.app.green;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Message;
import android.widget.Toast;

import java.util.Date;
import java.util.List;

import com.ixvitro.appkiller.AppKiller;
import com.ixvitro.appkiller.AppTypeHelper;
import com.ixvitro.appkiller.PackageQuery;
import com.ixvitro.sysinfo.SystemInfo;

import net.zensaro.appmanager.AppDetailActivity;
import net.zensaro.appmanager.R;
import net.zensaro.appmanager.utils.Logger;

public class GreenPolicy {
	private static final String TAG = GreenPolicy.class.getSimpleName();

	/**
	 * Raises the times count from 0 to 1 only once. This applies to a type 1 package other than
	 * this app, while notify tips are on and the record lacks the notification flag. Returns
	 * whether that save succeeded.
	 */
	public static boolean bumpRecord(Context context, String packagename) {
		boolean flag = false;
		if (!context.getPackageName().equals(packagename)
				&& GreenPrefs.isNotifyTip(context)
				&& (AppTypeHelper.getAppTypeByPackage(packagename,
						context.getPackageManager()) == 1)) {
			GreenManager greenManager = null;
			try {
				greenManager = new GreenManager(context);
				GreenApp app = greenManager.getApp(packagename);
				if (app != null) {
					if (!app.hasNotificationFlag() && app.getTimesCount() < 1) {
						app.setTimesCount(app.getTimesCount() + 1);
						flag = greenManager.saveApp(app);
					}
				}
			} catch (Exception e) {
				Logger.logException(TAG, e);
			} finally {
				if (greenManager != null)
					greenManager.close();
			}
		}

		return flag;
	}

	private static boolean isOlderThanDay(long timestamp) {
		// Counts whole hours, truncated by integer division: 23 h 59 min gives 23 and so false,
		// while exactly 24 h gives true. A timestamp in the future gives a negative count and
		// false.
		int hours = (int) (((new Date()).getTime() - timestamp) / 1000 / 60 / 60);
		if (hours >= 24)
			return true;
		return false;
	}

	private static boolean canNotifyToday(GreenManager manager, Context context) {
		boolean canNotify = false;
		// Two limits apply: at most 3 tips per window and at most 9 in total. While the total is
		// under 9, a call finding the stored start unset or 24 hours old opens a new window and
		// resets the daily count. Example: total 8 and today 2 allows one more, leaving today 3
		// and total 9, after which every call returns false.
		int history = GreenPrefs.getGreenTipAllCount(context);

		if (history < 9) {
			long todayFristTime = GreenPrefs
					.getGreenTipTodayFirstDate(context);
			if (todayFristTime == 0 || isOlderThanDay(todayFristTime)) {
				GreenPrefs
						.setGreenTipTodayFirstDate(context, new Date().getTime());
				GreenPrefs.setGreenTipTodayCount(context, 0);
			}

			int count = GreenPrefs.getGreenTipTodayCount(context);
			if (count < 3) {
				count++;
				GreenPrefs.setGreenTipTodayCount(context, count);

				GreenPrefs.setGreenTipAllCount(context, history + 1);
				canNotify = true;
			}
		}

		return canNotify;
	}

	public static boolean openAppDetail(Context context, String pkgname) {
		boolean ret = true;
		try {
			PackageManager pm = context.getPackageManager();
			// getApplicationInfo throws for a package that is not installed, which is caught below
			// and returns false without a toast. An installed but disabled app shows the toast
			// instead.
			ApplicationInfo appInfo = pm.getApplicationInfo(pkgname, 0);
			if (!appInfo.enabled) {
				Toast.makeText(context, R.string.app_not_find,
						Toast.LENGTH_LONG).show();
				ret = false;
			} else {
				Intent intent = new Intent(context, AppDetailActivity.class);
				intent.putExtra("EXTRA_APPINFO_PACKAGE_NAME", pkgname);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				context.startActivity(intent);
			}

		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}

		return ret;
	}

	public static boolean removeFromList(GreenManager manager, Context context,
			String pkg) {
		// Every later step runs only when the state was saved, so a failed save returns false with
		// no stop and no counter change. The UI-tried flag set here makes later notifyRecord calls
		// post message 2 rather than spend the daily tip quota.
		boolean saved = manager.setGreenState(pkg, true);
		if (saved) {
			if (!GreenPrefs.isGreenUiTryed(context))
				GreenPrefs.setGreenUiTryed(context, true);
			AppKiller.forceStop(context, pkg);
			manager.incrementCount(pkg);
			GreenPrefs.addGreenTimesCount(context, 1);
		}
		return saved;
	}

	private static boolean notifyRecord(GreenApp app, WeakHandler handler,
			GreenManager manager, Context context) {
		boolean flag = true;
		// A record is tipped once, because the level rises from 0 to 1 and later calls return
		// false. Message 2 goes out when the user already tried the green UI and uses no quota.
		// Otherwise message 1 goes out only if canNotifyToday grants one.
		if (app.getLevel() < 1) {
			if (GreenPrefs.isGreenUiTryed(context)) {
				app.setLevel(app.getLevel() + 1);
				manager.saveApp(app);
				Message msg = new Message();
				msg.what = 2;
				msg.obj = app.packageName;
				handler.sendMessage(msg);
				return flag;
			} else if (canNotifyToday(manager, context)) {
				app.setLevel(app.getLevel() + 1);
				manager.saveApp(app);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = app.packageName;
				handler.sendMessage(msg);
				return flag;
			}
		}
		return false;
	}

	public static boolean shouldNotify(WeakHandler handler,
			GreenManager manager, Context context, String packageName) {

		boolean flag = false;

		if (isMonitored(context, packageName)) {
			if (PackageQuery.isAppRunning(context, packageName)){
				// With green mode or tips off, a monitored running app still returns true, though
				// no message is posted. With both on, the result is whether notifyRecord posted
				// one, and an app with no record gives false.
				if (GreenPrefs.isGreenWork(context) && GreenPrefs.isGreenTip(context)) {
					GreenApp app = manager.getApp(packageName);
					if (app != null) {
						flag = notifyRecord(app, handler, manager, context);
					}
				} else {
					flag = true;
				}
			}

		}

		return flag;
	}

	/**
	 * Force stops each group not yet stopped whose package has flag 1 and no running task, then
	 * marks the group stopped so later passes skip it.
	 */
	public static void stopGreenAppsWithoutTask(GreenManager manager, Context context,
			List<AppProcessGroup> list) {
		for (AppProcessGroup g : list) {
			if (!g.stopped) {
				if ((manager.isFlagSet(g.appInfo.packageName, 1))) {
					if(!PackageQuery.isTaskRunning(context, g.appInfo.packageName)){
						AppKiller.forceStop(context, g.appInfo.packageName);
						manager.incrementCount(g.appInfo.packageName);
						GreenPrefs.addGreenTimesCount(context, 1);
						g.stopped = true;
					}
				}
			}
		}
	}

	/**
	 * Runs only when autoKill is set. Force stops groups not yet stopped matching a level 1 app
	 * unless that app is in the foreground.
	 */
	public static void stopGreenAppsInBackground(GreenManager manager,
			Context context, List<AppProcessGroup> list, boolean autoKill) {
		// levelOneApps stays null when autoKill is false, and the null check then skips the whole
		// pass. The break after a matching package ends the inner scan even when that app is on
		// top and left running.
		List<GreenApp> levelOneApps = null;
		if (autoKill)
			levelOneApps = (List<GreenApp>) manager
					.getAppsByLevel(1);
		if (levelOneApps != null) {
			for (AppProcessGroup g : list) {
				if (!g.stopped) {
					for (GreenApp app : levelOneApps) {
						if (app.packageName.equals(g.appInfo.packageName)) {
							if (!ProcessUtils.isTopApp(g.appInfo.packageName,
									context)) {
								AppKiller.forceStop(context,
										g.appInfo.packageName);
								manager.incrementCount(app.packageName);
								GreenPrefs.addGreenTimesCount(context, 1);
								g.stopped = true;
							}
							break;
						}
					}
				}
			}
		}
	}

	public static boolean isMonitored(Context context, String packageName) {
		boolean ret = false;
		if (packageName != null && (!packageName.equals(context.getPackageName()))) {
			PackageManager pm = context.getPackageManager();
						
			// Excluded are null, this app itself, type 2 packages, the home launcher and any input
			// method. A null input method list counts as none, so the package stays monitored.
			if((2!=AppTypeHelper.getAppTypeByPackage(packageName, pm))&&(!packageName.equals(SystemInfo.getHomePackage(context)))){						
				List<String> imePackages = SystemInfo.getInputMethodPackages(context);
				if(imePackages == null||(!imePackages.contains(packageName))){
					ret = true;
				}
			}						
		}

		return ret;
	}
}
