package com.app.green;

class FinishDelayThread extends Thread
{
	final GreenEmptyActivity activity;
	
	FinishDelayThread(GreenEmptyActivity ac)
	{
		activity = ac;
	}
	
	/**
	 * Sets backPressed about 800 ms after start; an interrupt only makes it happen sooner.
	 */
	public void run() {
		try{ Thread.sleep(800); } 
		catch (Exception e) { 
			
		}     
	  
		activity.backPressed = true;	
	}
}
