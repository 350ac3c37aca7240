/*
 * onCreate builds the handler and a timer that first fires after 1 s and then every 3 s; onDestroy
 * cancels the timer. START_STICKY asks the system to recreate the service if it is killed. The
 * synchronized reconcileItems and flushPending share pending, attempted and current, and they keep
 * at most one UninstallThread alive. Finished apps come back through addItem, which drops the task
 * and pins the app.
 */
package com.ixvitro.batchuninstall;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.ixvitro.sysinfo.appinfo.AppInfoProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import net.zensaro.appmanager.usage.AppInfo;

/**
 * 静默卸载服务
 * 
 * The queue of apps to take out quietly. Its tasks live in TaskConfigStore, so the queue survives
 * a restart; a Timer reconciles them with the installed packages and hands them one at a time to
 * an UninstallThread. Each app is tried once per run of the service.
 */
public class BatchUnInstallService extends Service {
	ServiceHandler handler;
	private Timer timer;
	private final TaskConfigStore store = new TaskConfigStore();
	/** AppInfo waiting for their thread. */
	private final List pending = new ArrayList();
	/** Package names already handed to a thread in this run. */
	private final List attempted = new ArrayList();
	private UninstallThread current;

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new ServiceHandler(this);
		timer = new Timer();
		timer.schedule(new ServiceTimerTask(this), 1000L, 3000L);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Called on the main thread once an app is disabled: its task is done, and the recycle bin
	 * lists it among the disabled apps.
	 */
	void addItem(AppInfo app) {
		removeTask(app.appInfo.packageName);
		new AppInfoProvider(this).savePinned(app, true);
	}

	/**
	 * Drops the tasks whose app is gone or already disabled and queues the others not yet tried.
	 * Stops the service when nothing is left to do.
	 */
	synchronized void reconcileItems() {
		PackageManager pm = getPackageManager();
		List tasks = store.loadTasks(this);
		for (int i = 0; i < tasks.size(); i++) {
			String pkg = ((BatchItem) tasks.get(i)).packageName;
			// attempted lives only in memory, so a failed app is not tried again until the service
			// is created anew.
			if (attempted.contains(pkg)) {
				continue;
			}
			AppInfo app = AppInfoLoader.loadAppInfo(this, pm, pkg);
			// A null AppInfo or an already disabled app ends the task, since there is nothing left
			// to disable.
			if (app == null || !app.appInfo.enabled) {
				removeTask(pkg);
			} else if (!pending.contains(app)) {
				pending.add(app);
			}
		}
		// Stops only when nothing is queued and no thread is running; a thread still running keeps
		// the service alive until its result arrives.
		if (pending.isEmpty() && (current == null || !current.isAlive())) {
			timer.cancel();
			stopSelf();
		}
	}

	synchronized void flushPending() {
		// The next app starts only after the previous thread has ended, and its package is marked
		// attempted before the new thread starts.
		if (!pending.isEmpty() && (current == null || !current.isAlive())) {
			AppInfo app = (AppInfo) pending.remove(0);
			attempted.add(app.appInfo.packageName);
			current = new UninstallThread(this, app);
			current.start();
		}
	}

	private void removeTask(String pkg) {
		// Tasks are found by value, and a missing task is ignored, so removing the same package
		// twice does nothing.
		String key = store.findKeyByValue(this, pkg);
		if (key != null) {
			store.removeTask(this, key);
		}
	}
}
