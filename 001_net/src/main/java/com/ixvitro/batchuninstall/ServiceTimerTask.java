/*
 * Timer job that on each run first reconciles the service's items and then flushes pending ones,
 * in that order.
 */
package com.ixvitro.batchuninstall;

import java.util.TimerTask;

/**
 * 定时调度任务
 * 
 * 
 */
class ServiceTimerTask extends TimerTask {

	final BatchUnInstallService service;
	
	ServiceTimerTask(BatchUnInstallService batchUnInstallService) {
		super();
		service = batchUnInstallService;
	}
	
	@Override
	public void run() {
		service.reconcileItems();
		service.flushPending();
	}
}
