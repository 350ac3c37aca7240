/*
 * Builds an AppInfo for one installed package from PackageManager data, with its label and icon
 * loaded, so a caller gets either a ready item or null.
 */
package com.ixvitro.batchuninstall;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import net.zensaro.appmanager.usage.AppInfo;

/**
 * 应用列表中的数据加载器
 * 
 *
 */
public class AppInfoLoader {

	/**
	 * 从系统中加载应用信息
	 * @param context
	 * @param pm
	 * @param pname
	 * @return 应用程序的基本信息, 失败时为null
	 */
	public static AppInfo loadAppInfo(Context context, PackageManager pm, String pname) {
		AppInfo app = null;
		
		try {
			// Flags 0 fetch only basic package data; a name that is not installed throws
			// NameNotFoundException, which the catch turns into a null result.
			PackageInfo p = pm.getPackageInfo(pname, 0);
			app = new AppInfo(context, p.applicationInfo);
			app.sortKey = p.versionCode;
			app.apkPath = p.versionName;
			app.loadLabel(context);
			app.loadIcon(context, pm);
			
		} catch(Exception e) {
			e.printStackTrace();
			app = null;
		}
		
		return app;
	}
	
}
