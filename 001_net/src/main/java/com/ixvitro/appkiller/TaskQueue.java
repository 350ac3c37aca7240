/*
 * Singleton that runs one app task at a time, each on a new thread. In startNext, restore records
 * in backupQueue go before apps in appQueue. Each worker clears running and calls startNext when
 * done, which launches the next head. Progress and results fan out to registered KillListeners,
 * and the copy-on-write lists let workers iterate while entries are added or removed.
 */
package com.ixvitro.appkiller;

import android.content.Context;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.zensaro.appmanager.usage.AppInfo;

public class TaskQueue {

	/**
	 * volatile so the double-checked locking in getInstance publishes a fully built instance.
	 */
	private static volatile TaskQueue instance = null;

	Context context = null;

	List appQueue = new CopyOnWriteArrayList();

	List backupQueue = new CopyOnWriteArrayList();

	/**
	 * True while a worker runs; set in startNext under the instance lock and cleared by the worker
	 * before it calls startNext.
	 */
	boolean running = false;

	List listeners = new CopyOnWriteArrayList();

	public static TaskQueue getInstance() {
		if (instance == null)
			synchronized (TaskQueue.class) {
				if (instance == null)
					instance = new TaskQueue();
			}
		return instance;
	}

	final synchronized void startNext() {
		AppRecord record = null;
		AppInfo appInfo = null;

		// Nothing starts before setContext, which then starts the waiting head.
		if (!running && context != null) {
			while (true) {
				if (backupQueue.size() > 0) {
					record = (AppRecord) backupQueue.get(0);
					// Non-zero type marks a data-only record, which RecoverThread handles; type 0
					// goes to RestoreThread.
					if (record.type != 0)
						startRecoverThread();
					else
						startRestoreThread();
					// Set here rather than in the thread, so another startNext before the thread
					// begins does not launch a second worker.
					running = true;
					break;
				} else if (appQueue.size() > 0) {
					appInfo = (AppInfo) appQueue.get(0);
					// Non-zero priority selects the shell-based kill thread.
					if (appInfo.priority != 0)
						startShellKillThread();
					else
						startKillThread();
					running = true;
					break;
				} else
					break;
			}
		}
	}

	public void notifyProgress(String pkgName, int progress) {
		KillListener listener = null;
		if (listeners != null) {
			Iterator it = listeners.iterator();
			while (it.hasNext()) {
				listener = (KillListener) it.next();
				if (listener != null) {
					listener.onKillStarted(pkgName, progress);
				}
			}
		}
	}

	public void notifyResult(String pkgName, boolean res) {
		KillListener listener = null;
		if (listeners != null) {
			Iterator it = listeners.iterator();
			while (it.hasNext()) {
				listener = (KillListener) it.next();
				if (listener != null) {
					listener.onKillFinished(pkgName, res);
				}
			}
		}
	}

	/**
	 * Matches on package name only, so enqueueApp refuses a second request for a package already
	 * queued.
	 */
	private boolean containsPackage(AppInfo info, List list) {
		boolean result = false;
		Iterator it = list.iterator();
		while (it.hasNext()) {
			AppInfo item = (AppInfo) it.next();
			if (item.appInfo.packageName.equals(info.appInfo.packageName)) {
				result = true;
				break;
			}
		}
		return result;
	}

	private void startRestoreThread() {
		if (context != null) {
			RestoreThread runner = new RestoreThread(this);
			runner.start();
		}
	}

	private void startRecoverThread() {
		if (context != null) {
			RecoverThread runner = new RecoverThread(this);
			runner.start();
		}
	}

	private void startKillThread() {
		if (context != null) {
			KillThread runner = new KillThread(this);
			runner.start();
		}
	}

	private void startShellKillThread() {
		if (context != null) {
			ShellKillThread runner = new ShellKillThread(this);
			runner.start();
		}
	}

	/**
	 * Returns false for a duplicate package; otherwise queues it and tries to start it.
	 */
	public synchronized boolean enqueueApp(AppInfo info) {
		boolean result = true;
		if (containsPackage(info, appQueue)) {
			result = false;
		} else {
			appQueue.add(info);
			startNext();
		}

		return result;
	}

	public void setContext(Context context){
		this.context=context;
		startNext();
	}
	
	/**
	 * A listener already registered is not added twice.
	 */
	public void addListener(KillListener listener) {
		if (listener != null) {
			if (!listeners.contains(listener))
				listeners.add(listener);
		}
	}

	public void removeListener(KillListener listener) {
		if (listener != null) {
			if (listeners.contains(listener))
				listeners.remove(listener);
		}
	}

}
