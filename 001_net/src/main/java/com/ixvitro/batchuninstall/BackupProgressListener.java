/*
 * Only two of KillListener's callbacks do anything here, and both write to BatchFacade's list
 * under its lock; the kill, stop and batch-done callbacks stay empty. The listener holds no state
 * of its own, so one shared instance serves every backup.
 */
package com.ixvitro.batchuninstall;

import com.ixvitro.appkiller.KillListener;

/**
 * Keeps BatchFacade's backup list in step with the install queue: the progress that the backup
 * reports through onStopStarted becomes the item's state, and a finished backup leaves the list.
 */
class BackupProgressListener implements KillListener {

	@Override
	public void onStopStarted(String packageName, int progress) {
		BatchFacade.updateState(packageName, progress);
	}

	@Override
	public void onInstallFinished(String packageName, boolean success, int code) {
		// The item is removed whether the install succeeded or not; success and code are not read.
		BatchFacade.removeItem(packageName);
	}

	@Override
	public void onKillsDone() {
	}

	@Override
	public void onKillStarted(String packageName, int progress) {
	}

	@Override
	public void onKillFinishedNamed(String packageName, String label, boolean success, int code) {
	}

	@Override
	public void onKillFinished(String packageName, boolean success) {
	}

	@Override
	public void onKillFinishedMode(String packageName, boolean success, int code) {
	}

	@Override
	public void onStopsDone() {
	}

	@Override
	public void onStopFinishedNamed(String packageName, String label, boolean success, int code) {
	}

	@Override
	public void onStopFinished(String packageName, boolean success, int code) {
	}

	@Override
	public void onInstallsDone() {
	}
}
