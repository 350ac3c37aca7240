package com.app.green;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import net.zensaro.appmanager.utils.Logger;

class WatcherReceiver extends BroadcastReceiver
{
	final AppWatcher watcher;
	
	WatcherReceiver(AppWatcher w)
	{
		watcher = w;
	}
	
	
	/**
	 * Runs on the main thread; does nothing while no listener is set.
	 */
	public void onReceive(Context context, Intent intent)
    {
		 Logger.logInfo(AppWatcher.TAG, "onReceive: "+ intent.getAction());
		 
		 if(watcher.listener == null)
		 {
			 return;
		 }
		 
		 String action = intent.getAction();
		 // CONNECTIVITY_ACTION is the "android.net.conn.CONNECTIVITY_CHANGE" string registered in
		 // AppWatcher.
		 if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action))
		 {
			 watcher.listener.onConnectivityChanged();
		 }
		 else  if(Intent.ACTION_SCREEN_OFF.equals(action))
		 {
			watcher.listener.onScreenOff();
		 }
		 else  if(Intent.ACTION_SCREEN_ON.equals(action))
		 {
			watcher.listener.onScreenOn();
		 }	
		 else  if(Intent.ACTION_SHUTDOWN.equals(action))
		 {
			watcher.listener.onShutdown();
		 }
		 else  if(Intent.ACTION_PACKAGE_ADDED.equalsIgnoreCase(action))
		 {
			 Uri uri = intent.getData();
	       	 if( uri!=null)
	       	 {
	       		  
	       		 // For a URI like package:com.example.app this yields com.example.app.
	       		 String pkg = uri.getEncodedSchemeSpecificPart();
	       		 if( pkg!=null)
	       		 {
	       			watcher.listener.onPackageAdded(pkg);
	       		 }
	       	 } 
		 }
		 else  if("com.ixvitro.green.action.NOTIFICATION".equalsIgnoreCase(action))
		 {
	       	 // Notifications without a pkg_val extra are ignored.
	       	 String pkg = intent.getStringExtra("pkg_val");
       		 if( pkg!=null)
       		 {
       			watcher.listener.onNotification(pkg);
       		 } 
		 }
    }
}
