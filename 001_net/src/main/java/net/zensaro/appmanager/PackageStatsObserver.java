/*
 * Receives package size statistics, copies them into the activity's appInfo and formats the totals
 * for display. It then asks the activity to redraw its size labels.
 */
package net.zensaro.appmanager;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;

import net.zensaro.appmanager.utils.AppUtil;

public class PackageStatsObserver extends IPackageStatsObserver.Stub {

    final AppDetailActivity activity;

    public PackageStatsObserver(AppDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
        // computeTotalSize is called twice with the same stats. The first result feeds totalSize
        // and sizeText, and the second feeds dataSize2 and the category text.
        long size = activity.computeTotalSize(pStats);
        activity.appInfo.totalSize = size;
        activity.appInfo.codeSize = pStats.codeSize;
        activity.appInfo.cacheSize = pStats.cacheSize;
        activity.appInfo.dataSize = pStats.dataSize;
        activity.appInfo.sizeText = AppUtil.formatFileSize(activity, activity.appInfo.totalSize);
        activity.appInfo.dataSize2 = activity.computeTotalSize(pStats);
        activity.appInfo.category = AppUtil.formatFileSize(activity,
                activity.appInfo.dataSize2);
        activity.refreshSizeTexts();
    }
}
