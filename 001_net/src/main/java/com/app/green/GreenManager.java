package com.app.green;

import android.content.Context;

import java.util.List;

/**
 * Wrapper over GreenAppDao; owns the dao and closes its database in close().
 */
public class GreenManager 
{
	private Context context = null; 

	private GreenAppDao dao = null;


	public GreenManager(Context context)
	{	
		this.context = context;
		
	    dao = new GreenAppDao(this.context);     
	}
	
		
	public void close()
	{
		if( dao!=null)
		{
			dao.close();
		}
	}
	
	
	 public boolean removeApp(String pkg)
	 {
		 return dao.removeApp(pkg);
	 }
	
		
	/**
	 * Creates and saves a row when pkg is unknown; returns null if the database cannot be read.
	 */
	public GreenApp getApp(String pkg)
	{ 
		return dao.getOrCreateApp(pkg);
	}
	 
	
	public List getAllApps()
	{
		return dao.getAllApps();
	}
		
		
	public List getAppsByLevel(int flag)
	{	 
		return dao.getAppsByLevel(flag);
	}
	
	
	public boolean saveApp(GreenApp app)
	{
		return dao.saveApp(app); 
	}
 	 

	/**
	 *   Set the green flag for app
	 */
	public boolean setGreenState(String pkg,boolean flag)
	{
		boolean ok = false;
		
		GreenApp app = dao.getOrCreateApp(pkg);
		
		if( app !=null)
		{
			// Changes only bit 0x01 (and level when enabling); other flags are kept.
			app.setGreenFlag(flag);    // now set the flag
			ok = saveApp(app);
		}
		
        return ok; 
	}
	
	/**
	 *  Check whether a flag is set for app
	 */
	public boolean isFlagSet(String pkg,int flag)
	{
		boolean ok = false;
		
		// Also creates a row for an unknown pkg as a side effect of the check.
		GreenApp app = dao.getOrCreateApp(pkg);
		
		if( app !=null)
		{
			ok = app.hasFlag(flag); 
		}
		
        return ok; 
	}
	
	
	/**
	 *  Increment the green count for app
	 */
	public boolean incrementCount(String pkg)
	{
		boolean ok = false;
		
		GreenApp app = dao.getOrCreateApp(pkg);
		if( app!=null)
		{
			app.greenCount++;    // increment
			ok = saveApp(app);
		}
		
        return ok;
	}
}
