package com.app.green;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.util.Timer;
import java.util.TimerTask;

import net.zensaro.appmanager.utils.Logger;

/**
 * Turns system broadcasts and a 300 ms foreground poll into WatcherListener calls.
 */
public class AppWatcher
{
	static final String TAG = AppWatcher.class.getSimpleName();
	final Context context;
	
	private Timer timer = null;
	private TimerTask windowTask = null;
	String lastWindow  = null;
	private BroadcastReceiver receiver = null;
	WatcherListener listener = null;
	
	public AppWatcher(Context context,WatcherListener lis)
	{
		this.context = context;
		listener = lis;
	}
	
    
    public void registerReceivers()
    {
    	Logger.logInfo(TAG, "registBroadcastReceiver");
    	
    	// One receiver instance serves both filters, so a single unregisterReceiver call removes
    	// both registrations.
    	receiver  = new WatcherReceiver(this);
    	
    	IntentFilter itFilter = new IntentFilter();
    	itFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
    	itFilter.addAction(Intent.ACTION_SCREEN_ON);
    	itFilter.addAction(Intent.ACTION_SCREEN_OFF);
    	itFilter.addAction(Intent.ACTION_SHUTDOWN);
    	itFilter.addAction("com.ixvitro.green.action.NOTIFICATION"); 	
    	itFilter.setPriority(Integer.MAX_VALUE);
    	// Registered on the application context so the registration does not depend on the
    	// lifetime of the context passed in.
    	context.getApplicationContext().registerReceiver(receiver, itFilter);
    	
    	
    	itFilter = new IntentFilter();
    	itFilter.addAction("android.intent.action.PACKAGE_ADDED");
    	itFilter.setPriority(Integer.MAX_VALUE);
    	// PACKAGE_ADDED intents carry a package: URI and are only matched by a filter that
    	// declares this scheme.
    	itFilter.addDataScheme("package");
    	context.getApplicationContext().registerReceiver(receiver, itFilter);
    	
    	startWindowMonitor();
    }
 
	
	public void unregisterReceivers()
    {
		Logger.logInfo(TAG, "unregisterReceiver");
		
        stopWindowMonitor(); 
        
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1)
        {
        	try{
        	  // Throws IllegalArgumentException if the receiver is not currently registered, e.g.
        	  // on a second call.
        	  context.getApplicationContext().unregisterReceiver(receiver);
        	}
        	catch(Exception e)
        	{
        		   receiver = null;
        	}
        }
        else
        {
        	context.getApplicationContext().unregisterReceiver(receiver);
        	 receiver = null;
        }
    }
	
	
	public void startWindowMonitor()
	{
		// Stops any running timer first so repeated calls never leave two poll tasks running.
		stopWindowMonitor(); 
		 
		Logger.logInfo(TAG, "startWindowMonitor");
		windowTask = new WindowPollTask(this);
		timer = new Timer();
        
		// First poll after 300 ms, then every 300 ms on the Timer's own background thread.
		timer.schedule(windowTask, 300, 300); 
	}
	 
	
	public void stopWindowMonitor()
	{
		Logger.logInfo(TAG, "stopWindowMonitor");
		 
		try
		{
			if( timer  !=null)
			{
				timer.cancel();
				timer = null;
			}
			
			
			if( windowTask != null)
			{
				windowTask.cancel();
				windowTask = null;
			}
		}
		catch(Exception e)
		{
			
		}
		
		// Cleared so the first poll after a restart only records the window and reports no change.
		lastWindow = null;
	}
}
