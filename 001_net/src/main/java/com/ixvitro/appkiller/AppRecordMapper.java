/*
 * Converts an AppInfo into an AppRecord, filling only package, label, type, version name and size.
 * recordKey stays null, so any two mapped records are equal under AppRecord.equals.
 */
package com.ixvitro.appkiller;

import net.zensaro.appmanager.usage.AppInfo;

public class AppRecordMapper {

	/**
	 * The record that the stop queue and the pinned store read. AppInfo holds the version name in
	 * apkPath, and its size is getTotalSize, as AppInfoProvider.savePinned stores them.
	 */
	public static AppRecord toAppRecord(AppInfo info) {
		AppRecord record = new AppRecord();
		record.packageName = info.appInfo.packageName;
		record.label = info.label;
		record.type = info.priority;
		record.versionName = info.apkPath;
		record.size = info.getTotalSize();
		return record;
	}
}
