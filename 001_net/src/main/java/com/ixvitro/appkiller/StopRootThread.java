/*
 * Worker started by processQueues for stop entries with mode 1; it consumes the head of the stop
 * queue, removes it with its mode, notifies listeners, clears stopping and calls processQueues to
 * chain the next job.
 */
package com.ixvitro.appkiller;

import java.util.List;

/**
 * Like StopQueueThread, but it always uses enableApp. The entry type still picks which
 * finish callback fires.
 */
class StopRootThread extends Thread {
	final KillQueueManager manager;

	StopRootThread(KillQueueManager manager) {
		this.manager = manager;
	}

	public void run() {
		super.run();

		if (manager.pendingStops.size() <= 0) {
			manager.stopping = false;
			manager.processQueues();
		}
		else {
			AppRecord info = (AppRecord) manager.pendingStops.get(0);
			boolean success = false;
			try {
				success = BackupHelper.enableApp(manager.context, info);
			}
			catch (Exception ex) {
				ex.printStackTrace();
				BackupHelper.setLastErrorCode(12);
			}
			finally {
				// type is read in finally so the callback choice holds even when enableApp threw;
				// in that case the code passed on is 12.
				int type = info.type;
				manager.pendingStops.remove(0);
				manager.pendingStopModes.remove(0);
				if (manager.listeners != null) {
					for (KillListener lis : (List<KillListener>) manager.listeners) {
						if (lis != null)
							if (type != 0) {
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
