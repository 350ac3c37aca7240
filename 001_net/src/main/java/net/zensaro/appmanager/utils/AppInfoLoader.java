/*
 * Builds an AppInfo for one installed package. It reads the package info, fills in label, icon and
 * flags, assigns a priority and applies boot-receiver and root-service state. It then starts a
 * size query whose result comes later through the PackageStatsObserver passed in. All steps but
 * the size query finish on the calling thread before the method returns.
 */
package net.zensaro.appmanager.utils;

import android.content.Context;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.RemoteException;

import java.lang.reflect.Method;

import com.ixvitro.sfdata.AppNameResolver;
import com.ixvitro.sfdata.SfRecord;

import net.zensaro.appmanager.PackageStatsObserver;
import net.zensaro.appmanager.usage.AppInfo;
import net.zensaro.root.RootServiceClient;

public class AppInfoLoader {
	private final static String TAG = AppInfoLoader.class.getSimpleName();

	public static AppInfo loadAppInfo(Context context, PackageManager pm,
			String packageName, PackageStatsObserver statsObserver)
			throws PackageManager.NameNotFoundException {
		// Throws NameNotFoundException for a package that is not installed, and the caller has to
		// handle it.
		PackageInfo pInfo = pm.getPackageInfo(packageName,
				PackageManager.GET_SIGNATURES);
		AppInfo appInfo = null;
		// A disabled package yields null rather than an AppInfo.
		if (pInfo != null && pInfo.applicationInfo.enabled) {
			appInfo = new AppInfo(context, pInfo.applicationInfo);
			appInfo.sortKey = pInfo.versionCode;
			appInfo.apkPath = pInfo.versionName;
			// Every new entry starts out checked.
			appInfo.checked = true;
			appInfo.loadLabel(context);
			appInfo.loadIcon(context, pm);

			// The filter accepts non-system and updated system apps, so those get priority 0. Only
			// built-in system apps that were never updated go through the name lookup.
			if (UiUtils.SYSTEM_APP_FILTER.accept(appInfo.appInfo)) {
				appInfo.priority = 0;
			} else {
				AppNameResolver resolver = new AppNameResolver(context);
				SfRecord rec = resolver.lookup(appInfo.appInfo.packageName);
				// A match with type 2 gives 2, a match with any other type gives 1, no match
				// gives 2. versionName always comes from the record, which must not be null.
				if (rec.pkgId.length() > 0) {
					if (rec.ztype == 2) {
						appInfo.priority = 2;
						appInfo.versionName = rec.describe;
					} else {
						appInfo.priority = 1;
						appInfo.versionName = rec.describe;
					}
				} else {
					appInfo.priority = 2;
					appInfo.versionName = rec.describe;
				}
			}
			applyBootReceiverStates(context, pm, appInfo);
			applyExtraStatus(context, appInfo);

			fetchPackageSize(pm, appInfo, statsObserver);
		}
		return appInfo;
	}

	private static void applyBootReceiverStates(Context context, PackageManager pm,
			AppInfo appInfo) {
		// Queries all of the device's boot receivers again on each call, then applies their states
		// to this app.
		AppComponentUtils.applyStatesToApp(pm, appInfo,
				AppComponentUtils.queryBootReceivers(pm));
	}

	private static void applyExtraStatus(Context context, AppInfo appInfo) {
		// Only above API 15, and only when the root service connects. A RemoteException leaves
		// notificationState unchanged.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			if (RootServiceClient.getInstance(context).connect()) {
				try {
					appInfo.notificationState = RootServiceClient.getInstance(context)
							.queryValue(appInfo.appInfo.packageName,
									appInfo.appInfo.uid);
				} catch (RemoteException e) {
				}
			}
		}
	}

	private static void fetchPackageSize(PackageManager pm, AppInfo appInfo,
			PackageStatsObserver statsObserver) {
		try {
			if (appInfo.appInfo.enabled) {
				// getPackageSizeInfo is not part of the public SDK, so it is looked up by
				// reflection. Any failure here is swallowed, and the observer then gets no
				// callback.
				Method getPackageSizeInfo = pm.getClass().getMethod(
						"getPackageSizeInfo", String.class,
						IPackageStatsObserver.class);
				getPackageSizeInfo.invoke(pm, appInfo.appInfo.packageName,
						statsObserver);
			}
		} catch (Exception ex) {
		}
	}
}
