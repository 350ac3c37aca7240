/*
 * Singleton that holds the pending stop, kill and install queues shared with the worker threads
 * and starts their work. Stops and kills share the stopping flag, so processQueues starts one
 * worker from those queues at a time, stops first; installs have their own installing flag and can
 * run alongside. Each worker removes its finished head entry, clears its flag and calls
 * processQueues or processInstalls again, which chains the next job. No worker starts while
 * context is null, so setContext comes before adding work.
 */
package com.ixvitro.appkiller;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.zensaro.appmanager.usage.AppInfo;

public class KillQueueManager {
	Context context = null;
	/**
	 * pendingKills and pendingKillModes are parallel: the mode at each index belongs to the entry
	 * at the same index, so they are added and removed together; pendingStops and pendingStopModes
	 * follow the same rule.
	 */
	final List pendingKills = new CopyOnWriteArrayList();
	final List pendingKillModes = new CopyOnWriteArrayList();
	final List pendingStops = new CopyOnWriteArrayList();
	final List pendingStopModes = new CopyOnWriteArrayList();
	final List pendingInstalls = new CopyOnWriteArrayList();
	boolean stopping = false;
	boolean installing = false;
	final List listeners = new CopyOnWriteArrayList();
	private static KillQueueManager instance = null;

	public List getPendingKills() {
		return pendingKills;
	}

	public static KillQueueManager getInstance() {
		if (instance == null) {
			synchronized (KillQueueManager.class) {
				if (instance == null) {
					instance = new KillQueueManager();
				}
			}
		}
		return instance;
	}

	final synchronized void processInstalls() {
		if ((!this.installing) && (this.pendingInstalls.size() > 0)) {
			startInstallThread();
			this.installing = true;
		}
	}

	// Pending stops are served before pending kills; mode 1 picks the alternate worker thread.
	final synchronized void processQueues() {
		if (!this.stopping) {
			if (this.pendingStops.size() > 0) {
				// The head's mode picks the worker: mode 1 starts StopRootThread, any other value
				// StopQueueThread; for kills, mode 1 starts KillShellQueueThread, any other
				// KillRootQueueThread.
				if (((Integer) this.pendingStopModes.get(0)).intValue() == 1) {
					startStopRootThread();
				}
				else {
					startStopThread();
				}
				this.stopping = true;
			}
			else if (this.pendingKills.size() > 0) {
				if (((Integer) this.pendingKillModes.get(0)).intValue() == 1) {
					startKillShellThread();
				}
				else {
					startKillThread();
				}
				this.stopping = true;
			}
		}
	}

	/**
	 * Duplicates are judged by package name alone, so a second entry for the same package is
	 * rejected whatever its mode.
	 */
	private boolean containsStop(AppRecord ai, List list) {
		for (AppRecord info : (List<AppRecord>) list) {
			if (info.packageName.equals(ai.packageName)) {
				return true;
			}
		}

		return false;
	}

	private boolean containsPackage(AppInfo ai, List list) {
		for (AppInfo info : (List<AppInfo>) list) {
			if (info.appInfo.packageName.equals(ai.appInfo.packageName)) {
				return true;
			}
		}

		return false;
	}

	private void startStopThread() {
		if (this.context != null) {
			StopQueueThread thread = new StopQueueThread(this);
			thread.start();
		}
	}

	private void startStopRootThread() {
		if (this.context != null) {
			StopRootThread thread = new StopRootThread(this);
			thread.start();
		}
	}

	private void startInstallThread() {
		if (this.context != null) {
			InstallQueueThread thread = new InstallQueueThread(this);
			thread.start();
		}
	}

	private void startKillThread() {
		if (this.context != null) {
			KillRootQueueThread thread = new KillRootQueueThread(this);
			thread.start();
		}
	}

	private void startKillShellThread() {
		if (this.context != null) {
			KillShellQueueThread thread = new KillShellQueueThread(this);
			thread.start();
		}
	}

	/**
	 * Returns true whether or not the package was queued; only the first matching entry is
	 * removed.
	 */
	public boolean removePendingInstall(String pkg) {
		int found = -1;
		for (int i = 0; i < this.pendingInstalls.size(); i++) {
			AppInfo ai = (AppInfo) this.pendingInstalls.get(i);
			if (ai.appInfo.packageName.equals(pkg)) {
				found = i;
				break;
			}
		}

		if (found > -1) {
			this.pendingInstalls.remove(found);
			// The listeners count a cancelled install as finished without success.
			for (KillListener lis : (List<KillListener>) this.listeners) {
				lis.onInstallFinished(pkg, false, 0);
			}
		}

		return true;
	}

	public boolean addPendingInstall(AppInfo ai) {
		if (containsPackage(ai, this.pendingInstalls)) {
			return false;
		}
		this.pendingInstalls.add(ai);

		processInstalls();
		return true;
	}

	/**
	 * Returns false without queueing when the package is already pending; otherwise stores the
	 * mode and entry and tries to start a worker, which may already be busy.
	 */
	public boolean addPendingKill(AppInfo ai, int killMode) {
		if (containsPackage(ai, this.pendingKills)) {
			return false;
		}

		this.pendingKillModes.add(Integer.valueOf(killMode));
		this.pendingKills.add(ai);

		processQueues();
		return true;
	}

	public boolean addPendingStop(AppRecord pi, int killMode) {
		if (containsStop(pi, this.pendingStops)) {
			return false;
		}
		this.pendingStops.add(pi);
		this.pendingStopModes.add(Integer.valueOf(killMode));
		processQueues();
		return true;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Null and repeated listeners are ignored, so each listener gets each event once.
	 */
	public void addListener(KillListener lis) {
		if ((lis != null) && (!this.listeners.contains(lis)))
			this.listeners.add(lis);
	}

	public void removeListener(KillListener lis) {
		if ((lis != null) && (this.listeners.contains(lis)))
			this.listeners.remove(lis);
	}

	/**
	 * Relays a progress code to listeners through onStopStarted; the queues are untouched.
	 */
	public void notifyStatus(String pkg, int code) {
		if (this.listeners != null) {
			for (KillListener lis : (List<KillListener>) this.listeners) {
				if (lis != null)
					lis.onStopStarted(pkg, code);
			}
		}
	}

}
