/*
 * Runs one install job for KillQueueManager: passes the head of pendingInstalls to
 * BackupHelper.backupApp, then removes it, notifies listeners, clears installing and calls
 * processInstalls so the next entry gets a new thread. A thrown exception records error code 12
 * and calls rollBack before listeners are told.
 */
package com.ixvitro.appkiller;

import java.util.List;

import net.zensaro.appmanager.usage.AppInfo;

class InstallQueueThread extends Thread {
	final KillQueueManager manager;

	InstallQueueThread(KillQueueManager manager) {
		this.manager = manager;
	}

	public void run() {
		super.run();
		// With nothing queued the thread only releases the installing flag and rechecks.
		if (manager.pendingInstalls.size() <= 0) {
			manager.installing = false;
			manager.processInstalls();
		}
		else {
			AppInfo info = (AppInfo) manager.pendingInstalls.get(0);
			boolean success = false;
			int priority = info.priority;
			try {
				success = BackupHelper.backupApp(manager.context, info);
			}
			catch (Exception ex) {
				ex.printStackTrace();
				BackupHelper.setLastErrorCode(12);
				BackupHelper.rollBack(12, true, manager.context, info.appInfo.packageName);
			}
			finally {
				manager.pendingInstalls.remove(info);
				if (manager.listeners != null) {
					for (KillListener lis : (List<KillListener>) manager.listeners) {
						if (lis != null) {
							if (priority != 0) {
								lis.onInstallFinished(info.appInfo.packageName, success, BackupHelper.getLastErrorCode());
							}
							else {
								lis.onInstallFinished(info.appInfo.packageName, success, BackupHelper.getLastErrorCode());
							}
						}
					}
					// onInstallsDone fires only when this removal leaves the install queue empty.
					if (manager.pendingInstalls.size() == 0) {
						for (KillListener lis : (List<KillListener>) manager.listeners) {
							if (lis != null)
								lis.onInstallsDone();
						}
					}
				}
				manager.installing = false;
				manager.processInstalls();
			}
		}
	}
}
