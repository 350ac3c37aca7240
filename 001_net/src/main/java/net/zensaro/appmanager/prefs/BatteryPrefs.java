/*
 * Stores a single battery status integer in the battery_preference file.
 */
package net.zensaro.appmanager.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvitro.sysinfo.SystemInfo;

public class BatteryPrefs {

	private final SharedPreferences prefs;

	BatteryPrefs(Context ctx) {
		prefs = ctx.getSharedPreferences("battery_preference",
				SystemInfo.getStorageFlag());
	}

	/**
	 * 获取电池状态
	 */
	public int getBatteryStatus() {
		// Returns 0 until setBatteryStatus has stored a value.
		return prefs.getInt("battery_status_key", 0);
	}

	/**
	 * 设置电池状态
	 */
	public void setBatteryStatus(int status) {
		// commit writes to disk before returning.
		prefs.edit()
				.putInt("battery_status_key", status)
				.commit();
	}

}
