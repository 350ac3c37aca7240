/*
 * Runs one data-only restore for TaskQueue on its own thread: it re-enables and restores the head
 * of backupQueue, then removes it and reports the result with the current error code to each
 * listener. When the queue is empty it sends onStopsDone, then clears running and starts the next
 * task. The finally block makes this hand-off happen even when the restore throws, which reports
 * code 12.
 */
package com.ixvitro.appkiller;

import java.util.Iterator;

class RecoverThread extends Thread {

	final TaskQueue owner;

	RecoverThread(TaskQueue q) {
		super();
		owner = q;
	}

	@Override
	public void run() {
		super.run();
		AppRecord record = (AppRecord) owner.backupQueue.get(0);
		boolean res = false;

		try {
			res = BackupHelper.enableAndRestoreData(owner.context, record);
		} catch (Exception e) {
			e.printStackTrace();
			BackupHelper.setLastErrorCode(12);
		} finally {
			owner.backupQueue.remove(record);
			if (owner.listeners != null) {
				Iterator it = owner.listeners.iterator();
				KillListener listener = null;
				while (it.hasNext()) {
					listener = (KillListener) it.next();
					if (listener != null) {
						listener.onKillFinishedNamed(record.packageName, record.recordKey, res,
								BackupHelper.getLastErrorCode());
					}
				}

				if (owner.backupQueue.size() == 0) {
					listener = null;
					it = owner.listeners.iterator();
					while (it.hasNext()) {
						listener = (KillListener) it.next();
						if (listener != null) {
							listener.onStopsDone();
						}
					}
				}
			}
			owner.running = false;
			owner.startNext();
		}
	}
};
