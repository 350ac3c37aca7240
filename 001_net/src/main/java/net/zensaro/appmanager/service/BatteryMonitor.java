/*
 * Process-wide singleton receiver for the battery broadcast. Listeners live in a
 * CopyOnWriteArrayList, so adding or removing one while onReceive iterates does not disturb the
 * loop. start registers the receiver at most once, and because the broadcast is sticky, listeners
 * added before start hear the current state right away.
 */
package net.zensaro.appmanager.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One receiver of the battery broadcast, registered on the application context, that hands each
 * Intent to every listener.
 */
public class BatteryMonitor extends BroadcastReceiver {
	private static BatteryMonitor instance;

	private final Context context;
	private final List<BatteryListener> listeners = new CopyOnWriteArrayList<BatteryListener>();
	private boolean started;

	private BatteryMonitor(Context context) {
		// The application context is kept when there is one, so the long-lived singleton holds no
		// activity.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized BatteryMonitor getInstance(Context context) {
		if (instance == null) {
			instance = new BatteryMonitor(context);
		}
		return instance;
	}

	/**
	 * Returns this monitor, so that start can follow.
	 */
	public BatteryMonitor addListener(BatteryListener listener) {
		// A listener is added once at most, so it is called once per broadcast; null is ignored.
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
		return this;
	}

	public void removeListener(BatteryListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Registers the receiver once. The battery broadcast is sticky, so the current state arrives
	 * at once.
	 */
	public synchronized void start() {
		if (!started) {
			started = true;
			context.registerReceiver(this, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The loop runs over a snapshot, so a listener removed during delivery still gets this
		// Intent.
		for (BatteryListener listener : listeners) {
			listener.onBatteryChanged(intent);
		}
	}
}
