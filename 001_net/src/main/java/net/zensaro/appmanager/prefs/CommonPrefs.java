/*
 * Keeps the last upload time and two one-time tip flags in the common_preference file, and each
 * setter commits at once.
 */
package net.zensaro.appmanager.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvitro.sysinfo.SystemInfo;

public class CommonPrefs {

	private final SharedPreferences prefs;

	/**
	 * Package-private, so instances are made within this package; the file mode comes from
	 * SystemInfo.getStorageFlag.
	 */
	CommonPrefs(Context ctx) {
		prefs = ctx.getSharedPreferences("common_preference",
				SystemInfo.getStorageFlag());
	}

	/**
	 * 最近发送行为日志时间
	 */
	public long getLastUploadTime() {
		// 0 means no upload time has been stored yet.
		return prefs
				.getLong("last_upload_burying_point_time",
						0L);
	}

	public void setLastUploadTime(long time) {
		prefs.edit()
				.putLong("last_upload_burying_point_time",
						time)
				.commit();
	}

	/**
	 * Both tip flags read false when never stored.
	 */
	public boolean isTipedGreen() {
		return prefs.getBoolean("tiped_4_green", false);
	}

	public void setTipedGreen(boolean tiped) {
		prefs.edit().putBoolean("tiped_4_green", tiped)
				.commit();
	}

	public boolean isTipedNotification() {
		return prefs.getBoolean("tiped_4_notification",
				false);
	}

	public void setTipedNotification(boolean tiped) {
		prefs.edit()
				.putBoolean("tiped_4_notification", tiped)
				.commit();
	}
}
