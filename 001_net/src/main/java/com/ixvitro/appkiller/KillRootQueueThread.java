/*
 * Consumes the head of KillQueueManager's kill queue, then removes the entry with its mode,
 * notifies listeners, clears the shared stopping flag and calls processQueues so the next stop or
 * kill can start.
 */
package com.ixvitro.appkiller;

import java.util.List;

import net.zensaro.appmanager.usage.AppInfo;

/**
 * Worker for kill entries queued with a mode other than 1. It uses uninstallApp and reports
 * through onStopFinished.
 */
class KillRootQueueThread extends Thread {
	final KillQueueManager manager;

	KillRootQueueThread(KillQueueManager manager) {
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
				success = BackupHelper.uninstallApp(manager.context, info);
			}
			catch (Exception ex) {
				ex.printStackTrace();
				BackupHelper.setLastErrorCode(12);
				// Error code 12 is set before finally reads it, so listeners receive 12 for a
				// thrown exception.
				BackupHelper.rollBack(12, true, manager.context, info.appInfo.packageName);
			}
			finally {
				manager.pendingKills.remove(0);
				manager.pendingKillModes.remove(0);
				if (manager.listeners != null) {
					for (KillListener lis : (List<KillListener>) manager.listeners) {
						if (lis != null) {
							lis.onStopFinished(info.appInfo.packageName, success, BackupHelper.getLastErrorCode());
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
