/*
 * Service that owns a GreenEngine and an AppWatcher and turns the watcher's callbacks into engine
 * calls. onCreate builds and initialises both, onStartCommand passes each start Intent to the
 * engine, and onDestroy releases them in reverse order. Window changes are also logged as launch
 * records. saveLaunch keeps the current foreground package and the time it came up, and a
 * screen-off or shutdown closes that run with a null new package.
 */
package net.zensaro.appmanager.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.app.green.AppWatcher;
import com.app.green.GreenEngine;
import com.app.green.WatcherListener;

import java.util.HashMap;
import java.util.Map;

import net.zensaro.appmanager.records.LaunchRecordManager;
import net.zensaro.appmanager.usage.LaunchRecord;

/**
 * Hosts the green engine: one GreenEngine and the AppWatcher whose events it acts on. The
 * foreground changes it sees are also the app's record of launches and run times.
 */
public class DaemonService extends Service implements WatcherListener {
	private GreenEngine greenManager;
	private AppWatcher watcher;
	private String foregroundPackage;
	private long foregroundSince;

	@Override
	public void onCreate() {
		super.onCreate();
		greenManager = new GreenEngine(this);
		greenManager.init();
		watcher = new AppWatcher(this, this);
		watcher.registerReceivers();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY lets the system recreate the service after it is killed; the Intent passed
		// on may then be null.
		greenManager.handleIntent(intent, startId);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// The watcher's receivers are unregistered before the engine is released, so no callback
		// reaches a released engine.
		watcher.unregisterReceivers();
		greenManager.release();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onConnectivityChanged() {
	}

	@Override
	public void onPackageAdded(String pkg) {
		greenManager.checkPackage(pkg);
	}

	@Override
	public void onWindowChanged(String lastWindow, String newWindow) {
		saveLaunch(lastWindow, newWindow, System.currentTimeMillis());
		greenManager.checkAndClear(lastWindow, newWindow);
	}

	/**
	 * The new package gets one launch at now; the package that leaves gets the time since its own
	 * launch. A null new package (screen off) only ends the current run.
	 */
	private synchronized void saveLaunch(String lastWindow, String newWindow, long now) {
		// Records are keyed by package, so when the same package both leaves and arrives, the map
		// keeps only the new-launch record.
		Map<String, LaunchRecord> records = new HashMap<String, LaunchRecord>();
		// A leaving run is recorded only if the package that left is the one being timed. After
		// start or after screen-off, foregroundPackage is null, so the first change records just
		// the launch. Example: A has been in front since 1000 and B comes up at 5000, giving A a
		// record with length 4000 and B one launch at 5000.
		if (foregroundPackage != null && foregroundPackage.equals(lastWindow)) {
			LaunchRecord left = new LaunchRecord();
			left.packageName = foregroundPackage;
			left.lastLaunchTime = foregroundSince;
			left.launchLength = now - foregroundSince;
			records.put(left.packageName, left);
		}
		if (newWindow != null) {
			LaunchRecord launched = new LaunchRecord();
			launched.packageName = newWindow;
			launched.lastLaunchTime = now;
			launched.launchTimes = 1;
			records.put(launched.packageName, launched);
		}
		if (!records.isEmpty()) {
			LaunchRecordManager.getInstance(this).saveLaunchRecords(records);
		}
		// With a null newWindow this clears the timed package, so nothing is timed until the next
		// window change.
		foregroundPackage = newWindow;
		foregroundSince = now;
	}

	@Override
	public void onScreenOn() {
		greenManager.killAndNotify();
		watcher.startWindowMonitor();
	}

	@Override
	public void onNotification(String pkg) {
		greenManager.processPackage(pkg);
	}

	@Override
	public void onScreenOff() {
		watcher.stopWindowMonitor();
		// The window monitor is stopped first, then the current run is closed, so a late window
		// event cannot start a new run while the screen is off.
		saveLaunch(foregroundPackage, null, System.currentTimeMillis());
		greenManager.killOnLock();
	}

	@Override
	public void onShutdown() {
		watcher.stopWindowMonitor();
		saveLaunch(foregroundPackage, null, System.currentTimeMillis());
		greenManager.killOnExit();
	}
}
