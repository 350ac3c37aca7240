package com.app.green;

import java.util.TimerTask;

import net.zensaro.appmanager.utils.Logger;

/**
 *   try to find out app is switched 
 */
class WindowPollTask extends TimerTask
{
	final AppWatcher watcher;
	
	WindowPollTask(AppWatcher w)
	{
		watcher = w;
	}
	
	/**
	 * Runs on the Timer thread, so listener callbacks arrive off the main thread.
	 */
	public void run()
	{
		 String newWindow = ProcessUtils.getTopPackageName(watcher.context);
		 
		 if( watcher.lastWindow!=null && newWindow!=null)
		 {
			  // Change is detected by suffix match: a new name that ends the previous one counts
			  // as no change.
			  if( !watcher.lastWindow.endsWith(newWindow))
			  {
 				   if( watcher.listener !=null)
				   {
					    Logger.logInfo(AppWatcher.TAG, "onWindowGroupChanged");
					    Logger.logInfo(AppWatcher.TAG, watcher.lastWindow +"<==>" + newWindow);
					  				    
 					   watcher.listener.onWindowChanged(watcher.lastWindow, newWindow);
 				   }	  			   
  			  }
		 }
		 
		 // Stored even when null, so the poll after a null result reports no change.
		 watcher.lastWindow  = newWindow;	//save 
	}
}
