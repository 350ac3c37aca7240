/*
 * Worker for TaskQueue: runs BackupHelper.backupAndUninstallApp on the head of appQueue, reports
 * onStopFinished and, when the queue drains, onKillsDone, then clears running and calls startNext
 * to chain the next job.
 */
package com.ixvitro.appkiller;

import java.util.List;

import net.zensaro.appmanager.usage.AppInfo;

class KillThread extends Thread {
	final TaskQueue owner;

	KillThread(TaskQueue queue) {
		this.owner = queue;
	}

	public void run() {
		super.run();
		// No size check, so the thread may only be started while appQueue has an entry; get(0)
		// throws otherwise.
		AppInfo info = (AppInfo) owner.appQueue.get(0);
		boolean success = false;
		try {
			success = BackupHelper.backupAndUninstallApp(owner.context, info);
		} catch (Exception ex) {
			ex.printStackTrace();
			BackupHelper.setLastErrorCode(12);
			BackupHelper.rollBack(12, true, owner.context, info.appInfo.packageName);
		} finally {
			owner.appQueue.remove(info);

			if (owner.listeners != null) {
				for (KillListener lis : (List<KillListener>) owner.listeners) {
					if (lis != null) {
						lis.onStopFinished(info.appInfo.packageName, success, BackupHelper.getLastErrorCode());
					}
				}

				if (owner.appQueue.size() == 0) {
					for (KillListener lis : (List<KillListener>) owner.listeners) {
						if (lis != null) {
							lis.onKillsDone();
						}
					}
				}
			}

			owner.running = false;
			owner.startNext();
		}
	}

}
