/*
 * Callback for BatteryMonitor; each listener gets the raw ACTION_BATTERY_CHANGED Intent and reads
 * its extras itself.
 */
package net.zensaro.appmanager.service;

import android.content.Intent;

/**
 * Receives each battery broadcast that BatteryMonitor hears.
 */
public interface BatteryListener {
	public void onBatteryChanged(Intent intent);
}
