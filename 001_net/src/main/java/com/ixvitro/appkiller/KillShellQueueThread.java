/*
 * Same flow as KillRootQueueThread: take the head kill entry, run the job, remove the entry and
 * its mode in finally, notify, clear stopping and call processQueues to chain the next job.
 */
package com.ixvitro.appkiller;

import java.util.List;

import net.zensaro.appmanager.usage.AppInfo;

/**
 * Worker for kill entries queued with mode 1. It uses disableApp.
 */
class KillShellQueueThread extends Thread {
	final KillQueueManager manager;

	KillShellQueueThread(KillQueueManager manager) {
		this.manager = manager;
	}

	public void run() {
		super.run();

		if (manager.pendingKills.size() <= 0) {
			manager.stopping = false;
			manager.processQueues();
		}
		else {
			AppInfo info = (AppInfo) manager.pendingKills.get(0);
			boolean success = false;
			try {
				success = BackupHelper.disableApp(manager.context, info);
			}
			catch (Exception ex) {
				ex.printStackTrace();
				BackupHelper.setLastErrorCode(12);
				BackupHelper.rollBack(12, true, manager.context, info.appInfo.packageName);
			}
			finally {
				// priority picks the callback: non-zero reports onKillFinishedMode, zero reports
				// onStopFinished. It is read in finally, so it is set even when disableApp threw.
				int priority = info.priority;
				manager.pendingKills.remove(0);
				manager.pendingKillModes.remove(0);
				if (manager.listeners != null) {
					for (KillListener lis : (List<KillListener>) manager.listeners) {
						if (lis != null) {
							if (priority != 0) {
								lis.onKillFinishedMode(info.appInfo.packageName, success, BackupHelper.getLastErrorCode());
							}
							else {
								lis.onStopFinished(info.appInfo.packageName, success, BackupHelper.getLastErrorCode());
							}
						}
					}
					// onKillsDone fires only when this removal leaves the kill queue empty.
					if (manager.pendingKills.size() == 0) {
						for (KillListener lis : (List<KillListener>) manager.listeners) {
							if (lis != null) {
								lis.onKillsDone();
							}
						}
					}
				}
				manager.stopping = false;
				manager.processQueues();
			}
		}
	}
}
