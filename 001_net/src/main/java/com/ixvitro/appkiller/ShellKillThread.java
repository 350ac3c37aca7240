/*
 * Worker for TaskQueue like KillThread, but runs BackupHelper.backupAppAndClean and reports each
 * result through onKillFinishedMode before onKillsDone, then clears running and calls startNext.
 */
package com.ixvitro.appkiller;

import java.util.List;

import net.zensaro.appmanager.usage.AppInfo;

class ShellKillThread extends Thread {
	final TaskQueue owner;

	ShellKillThread(TaskQueue queue) {
		this.owner = queue;
	}

	public void run() {
		super.run();
		// Read without a size check; appQueue must hold an entry when the thread starts.
		AppInfo info = (AppInfo) owner.appQueue.get(0);
		boolean success = false;
		try {
			success = BackupHelper.backupAppAndClean(owner.context, info);
		} catch (Exception ex) {
			ex.printStackTrace();
			BackupHelper.setLastErrorCode(12);
			BackupHelper.rollBack(12, true, owner.context, info.appInfo.packageName);
		} finally {
			// Removed in finally, so an exception still advances the queue and lets startNext run.
			owner.appQueue.remove(info);

			if (owner.listeners != null) {
				for (KillListener lis : (List<KillListener>) owner.listeners) {
					if (lis != null) {
						lis.onKillFinishedMode(info.appInfo.packageName, success, BackupHelper.getLastErrorCode());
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
