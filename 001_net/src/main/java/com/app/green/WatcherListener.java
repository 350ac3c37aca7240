package com.app.green;

public interface WatcherListener
{	  
	   void onConnectivityChanged();
	   
	   void onPackageAdded(String pkg);
	   
       /**
        * Called from the window poll Timer thread; the other methods come from the broadcast
        * receiver.
        */
       void onWindowChanged(String lastWindow,String newWindow);
	   
	   void onScreenOn();
	   
	   void onNotification(String pkg);
	   
	   void onScreenOff();
	   
	   void onShutdown();
}
