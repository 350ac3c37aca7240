/*
 * BatchFacade.cancelBackup calls it after releasing its lock, with false when nothing was removed.
 */
package com.ixvitro.batchuninstall;

/**
 * Result of a request on one queued package.
 */
public interface ResultCallback {
	public void onResult(String packageName, boolean success);
}
