package com.app.green;

class ReadyDelayThread extends Thread
{
	final GreenOverlayDialog monitor;
	
	ReadyDelayThread(GreenOverlayDialog monitor)
	{
		this.monitor = monitor;
	}
	
	/**
	 * Sets monitor.waitingBack about 800 ms after start; an interrupted sleep only makes it happen
	 * sooner.
	 */
	public void run() {
		
		try{ Thread.sleep(800); } 
		catch (Exception e) { }
		 
		monitor.waitingBack = true;	
	}
}
