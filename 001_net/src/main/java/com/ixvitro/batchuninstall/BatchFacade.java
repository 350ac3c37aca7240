/*
 * Static front for BatchUnInstallService and KillQueueManager's install queue. bakList is guarded
 * by synchronizing on itself: every read and write, including indexOf's scan, happens inside such
 * a block, and outside callers get only a copy. Items enter in backupApp and change state through
 * BackupProgressListener. They leave when finished, or through cancelBackup while still at state
 * 0.
 */
package com.ixvitro.batchuninstall;

import android.content.Context;
import android.content.Intent;

import com.ixvitro.appkiller.KillListener;
import com.ixvitro.appkiller.KillQueueManager;

import java.util.ArrayList;
import java.util.List;

import net.zensaro.appmanager.usage.AppInfo;

/**
 * Entry points of the batch jobs: the quiet take-out service and the backup queue, which runs in
 * KillQueueManager's install queue. bakList holds the backups waiting or in progress; their state
 * follows the queue's progress reports and they leave the list when done.
 */
public class BatchFacade {
	/**
	 * Raw list of BatchItem; indexOf casts every entry, so nothing else may be added.
	 */
	private static final ArrayList bakList = new ArrayList();
	/**
	 * One shared listener, registered next to each caller's listener, so that item states track
	 * the queue.
	 */
	private static final KillListener progressListener = new BackupProgressListener();

	/**
	 * Stores the given apps as tasks, then starts BatchUnInstallService when TaskConfigStore holds
	 * any.
	 */
	public static void startServiceIfNeeded(Context context, List<AppInfo> apps) {
		TaskConfigStore store = new TaskConfigStore();
		if (apps != null) {
			for (AppInfo app : apps) {
				// Every app is saved first, even one already stored.
				store.saveTask(context, app.appInfo.packageName, app.appInfo.packageName, app.priority);
			}
		}
		// Counts old tasks too, so the service starts when apps is null if earlier tasks remain
		// stored.
		if (store.loadTasks(context).size() > 0) {
			context.startService(new Intent(context, BatchUnInstallService.class));
		}
	}

	/**
	 * Queues the backup of app, with listener among the queue's listeners, and lists it. Returns
	 * false when the app is already queued.
	 */
	public static boolean backupApp(AppInfo app, Context context, KillListener listener) {
		KillQueueManager queue = KillQueueManager.getInstance();
		// Only the application context is stored, so the singleton queue does not keep an
		// Activity.
		queue.setContext(context.getApplicationContext());
		queue.addListener(progressListener);
		queue.addListener(listener);
		BatchItem item = new BatchItem();
		item.packageName = app.appInfo.packageName;
		item.label = app.label;
		item.icon = app.icon;
		item.mode = app.priority;
		synchronized (bakList) {
			// A package already listed is not added twice, but the queue is still asked, and its
			// answer is the return value.
			if (indexOf(item.packageName) < 0) {
				bakList.add(item);
			}
		}
		return queue.addPendingInstall(app);
	}

	public static void addListener(KillListener listener) {
		KillQueueManager.getInstance().addListener(progressListener);
		KillQueueManager.getInstance().addListener(listener);
	}

	public static void removeListener(KillListener listener) {
		KillQueueManager.getInstance().removeListener(listener);
	}

	/**
	 * A copy of the backups waiting or in progress.
	 */
	public static ArrayList getBakList() {
		synchronized (bakList) {
			return new ArrayList(bakList);
		}
	}

	/**
	 * Cancels a backup that has not started: it leaves the queue and the list. One that has
	 * started is refused.
	 */
	public static void cancelBackup(BatchItem item, ResultCallback callback) {
		boolean removed = false;
		synchronized (bakList) {
			// Example: an item at state 0 is removed and the callback gets true; an item at state
			// 40 stays and gets false.
			int index = indexOf(item.packageName);
			if (index >= 0 && ((BatchItem) bakList.get(index)).state == 0) {
				bakList.remove(index);
				KillQueueManager.getInstance().removePendingInstall(item.packageName);
				removed = true;
			}
		}
		// Called after the lock is released, so the callback runs without bakList held.
		if (callback != null) {
			callback.onResult(item.packageName, removed);
		}
	}

	static void updateState(String packageName, int state) {
		synchronized (bakList) {
			int index = indexOf(packageName);
			if (index >= 0) {
				((BatchItem) bakList.get(index)).state = state;
			}
		}
	}

	static void removeItem(String packageName) {
		synchronized (bakList) {
			int index = indexOf(packageName);
			if (index >= 0) {
				bakList.remove(index);
			}
		}
	}

	private static int indexOf(String packageName) {
		// Callers hold the bakList lock; the scan compares package names and returns -1 when
		// absent, so every listed item needs a non-null packageName.
		for (int i = 0; i < bakList.size(); i++) {
			if (((BatchItem) bakList.get(i)).packageName.equals(packageName)) {
				return i;
			}
		}
		return -1;
	}
}
