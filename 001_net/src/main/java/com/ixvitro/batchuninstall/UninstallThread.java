/*
 * Thread that disables one app through DisableGuard and reports the outcome to TaskQueue. On
 * success it also kills the app's background processes and posts the app to the service's handler.
 */
package com.ixvitro.batchuninstall;

import android.os.Message;

import com.ixvitro.appkiller.AppKiller;
import com.ixvitro.appkiller.TaskQueue;
import com.ixvitro.root.RootChecker;

import net.zensaro.appmanager.usage.AppInfo;

/**
 * 静默卸载执行线程
 * 
 * 
 */
class UninstallThread extends Thread {
	private final AppInfo app;

	final BatchUnInstallService service;
	
	UninstallThread(BatchUnInstallService batchunInstallService, AppInfo app) {
		super();
		service = batchunInstallService;
		this.app = app;
	}
	
	@Override
	public void run() {
		super.run();
		RootChecker.setPackageName(app.appInfo.packageName);
		
		try {
			// A one-second pause comes before disabling; an interrupt is only logged and the
			// thread carries on.
			Thread.sleep(1000L);
			
		} catch(InterruptedException e) {
			e.printStackTrace();
		}
		
		boolean disabled = DisableGuard.disableUnlessProtected(
				app.appInfo.packageName, service);
		TaskQueue.getInstance().notifyResult(app.appInfo.packageName, disabled);
		
		if(disabled) {
			AppKiller.killBackground(service, app.appInfo.packageName);
			Message message = new Message();
			// ServiceHandler handles what 1 by calling addItem with this app.
			message.what = 1;
			message.obj = app;
			service.handler.sendMessage(message);
		}
	}
}
