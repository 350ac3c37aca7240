/*
 * Consumes the head of KillQueueManager's stop queue, then removes it with its mode, notifies
 * listeners, clears the shared stopping flag and calls processQueues so the next stop or a waiting
 * kill can start.
 */
package com.ixvitro.appkiller;

import java.util.List;

/**
 * Worker for the head of pendingStops. Type 0 entries use restoreBackup and report
 * onStopFinishedNamed; other types use enableAndRestoreData and report onKillFinishedNamed.
 */
class StopQueueThread extends Thread {
	final KillQueueManager manager;

	StopQueueThread(KillQueueManager manager) {
		this.manager = manager;
	}

	public void run() {
		super.run();

		// With nothing queued the thread only releases the stopping flag and rechecks.
		if (manager.pendingStops.size() <= 0) {
			manager.stopping = false;
			manager.processQueues();
		}
		else {
			AppRecord info = (AppRecord) manager.pendingStops.get(0);
			boolean success = false;
			try {
				if (info.type != 0) {
					success = BackupHelper.enableAndRestoreData(manager.context, info);
				}
				else {
					success = BackupHelper.restoreBackup(manager.context, info);
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
				// A thrown exception leaves success false and error code 12 for the finish
				// callback; no rollBack is called here.
				BackupHelper.setLastErrorCode(12);
			}
			finally {
				manager.pendingStops.remove(0);
				manager.pendingStopModes.remove(0);
				if (manager.listeners != null) {
					for (KillListener lis : (List<KillListener>) manager.listeners) {
						if (lis != null)
							if (info.type != 0) {
								lis.onKillFinishedNamed(info.label, info.packageName, success, BackupHelper.getLastErrorCode());
							}
							else {
								lis.onStopFinishedNamed(info.label, info.packageName, success, BackupHelper.getLastErrorCode());
							}
					}
					// onStopsDone fires only when this removal leaves the stop queue empty.
					if (manager.pendingStops.size() == 0) {
						for (KillListener lis : (List<KillListener>) manager.listeners) {
							if (lis != null)
								lis.onStopsDone();
						}
					}
				}
				manager.stopping = false;
				manager.processQueues();
			}
		}
	}
}
