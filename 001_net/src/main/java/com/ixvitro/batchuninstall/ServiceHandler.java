/*
 * Receives results posted by uninstall threads and adds each disabled app to the service on the
 * handler's own thread.
 */
package com.ixvitro.batchuninstall;

import android.os.Handler;
import android.os.Message;

import net.zensaro.appmanager.usage.AppInfo;

import java.lang.ref.WeakReference;

/**
 * 静默卸载服务的消息处理器
 * 
 * 
 */
class ServiceHandler extends Handler {
	/**
	 * Weak, so queued messages do not keep the service alive; once it has been collected, messages
	 * are dropped.
	 */
	WeakReference serviceRef;
	
	ServiceHandler(BatchUnInstallService s) {
		super();
		serviceRef = new WeakReference(s);
	}
	
	@Override
	public void handleMessage(Message msg) {
		BatchUnInstallService s = (BatchUnInstallService)serviceRef.get();
		if(null != s) {
			switch(msg.what) {
				case 1 :
					s.addItem((AppInfo)msg.obj);
					break;
				
				default:
					break;
			}
		}
	}
}
