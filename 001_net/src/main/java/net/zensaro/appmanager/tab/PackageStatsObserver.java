/*
 * Receives one package's size answer and writes its total, code, cache and data sizes, plus their
 * formatted text, into the AppsState entry with that package name. Then it posts message 513 to
 * the state's handler, so the listener of the entry's list is told.
 */
package net.zensaro.appmanager.tab;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.os.Message;

import net.zensaro.appmanager.usage.AppInfo;
import net.zensaro.appmanager.utils.AppUtil;

class PackageStatsObserver extends IPackageStatsObserver.Stub {
	final AppListHandler owner;

	PackageStatsObserver(AppListHandler appListHandler) {
		owner = appListHandler;
	}

	@Override
	public void onGetStatsCompleted(PackageStats stats, boolean success) {
		AppInfo appInfo = owner.state.appsByPackage.get(stats.packageName);
		appInfo.totalSize = owner.state.sizeOf(stats);
		appInfo.codeSize = stats.codeSize;
		appInfo.cacheSize = stats.cacheSize;
		appInfo.dataSize = stats.dataSize;
		appInfo.sizeText = AppUtil.formatFileSize(owner.state.context, appInfo.totalSize);
		appInfo.dataSize2 = owner.state.sizeOf(stats);
		appInfo.category = AppUtil.formatFileSize(owner.state.context, appInfo.dataSize2);
		Message message = owner.state.handler.obtainMessage();
		message.what = 513;
		// arg1 carries the entry's priority, 0, 1 or 2. StateMessageHandler maps it to the
		// refresh, size or update listener.
		message.arg1 = appInfo.priority;
		owner.state.handler.sendMessage(message);
	}
}
