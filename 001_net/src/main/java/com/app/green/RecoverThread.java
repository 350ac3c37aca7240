/*
 * Background thread that undoes the green changes for one package. It reads the package's record
 * and clears the auto-boot and notification changes whose flags are set. It then reports
 * completion to the GreenEngine with the recover-done string, and a package with no record gets no
 * report.
 */
package com.app.green;

import net.zensaro.appmanager.R;

class RecoverThread extends Thread {
	private final String packageName;
	final GreenEngine manager;

	RecoverThread(GreenEngine manager, String packageName) {
		super();
		this.manager = manager;
		this.packageName = packageName;
	}

	@Override
	public void run() {
		GreenApp greenApp = AutoBootHelper.queryInfo(manager.appContext,
				packageName);
		if (greenApp != null) {
			if (greenApp.hasAutoBootFlag()) {
				AutoBootHelper.refreshAutoBoot(manager.appContext, packageName,
						false);
			}

			if (greenApp.hasNotificationFlag()) {
				AutoBootHelper.setNotificationEnabled(manager.appContext,
						packageName, false);
			}

			manager.notifyDone(packageName, R.string.btn_recove_done);
		}
	}

}
