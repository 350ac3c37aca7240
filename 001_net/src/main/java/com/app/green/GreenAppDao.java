package com.app.green;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import net.zensaro.appmanager.utils.Logger;

/**
 *   Green app Dao
 */
public class GreenAppDao
{
	private static final String TAG = GreenAppDao.class.getSimpleName();
    /**
     * Stays null if opening fails; every method below then ends in its catch and returns false,
     * null or an empty list.
     */
    private SQLiteDatabase database = null;
    private GreenDbHelper dbHelper = null;
    private Context context = null;

    public GreenAppDao(Context context)
    {
    	this.context = context;
    	
    	try
    	{
    		dbHelper = new GreenDbHelper(this, context, "gn.db");
    		database = dbHelper.getWritableDatabase();			
		} 
    	catch (Exception e) 
    	{ 
    		close();
			Logger.logException(TAG, e);
		}   
    }
    
    
    public boolean removeApp(String pkg)
    {
    	boolean ok = false;
    	String sql = "DELETE FROM greenapp WHERE pkgid=?";
    	
    	try
    	{
    		// String.valueOf turns a null pkg into the text "null", so that call only deletes a
    		// row stored under that name.
    		database.execSQL(sql, new Object[]{ String.valueOf(pkg) });  
    		ok = true;    		
    	} 
    	catch (Exception e) 
		{
			Logger.logError(TAG, e.toString());
		}    	
    	
    	return ok;
    }
    
  
	/**
	 * Returns the stored row, or inserts a new one with flags copied from gnpt.db; returns null if
	 * the query fails.
	 */
	public GreenApp getOrCreateApp(String pkg)
	{
		   GreenApp app = null;

		   Cursor cursor = null;	

		   try
		   {
			   cursor = queryByPkg(pkg);			

			   List tempList = new ArrayList(); 	
			   readApps(cursor, tempList);
			   
			   if(tempList!=null && tempList.size()>0)
			   {
				   app = (GreenApp)tempList.get(0);
			   }
			   else
			   {
				   //not set
				   app = new GreenApp(pkg);
				   // Fills the new app's flags from gnpt.db before the first save.
				   AppDbSync.loadAppFlags(context, app);
				   saveApp(app);	//	save
				   
				   Logger.logInfo(TAG, "add app:"+pkg);
			   }
		   } 
		   catch (Exception e) 
		   {
			   Logger.logError(TAG, e.toString());
		   } 
		   finally
		   {	
			   if ( cursor != null) 
			   { 
				   cursor.close();
			   }
		   }

		   return app;
	}
	
	
	public List getAllApps()
	{
		Cursor cursor = null;
		List apps = new ArrayList();

		try
		{
			cursor =  database.rawQuery("SELECT * FROM greenapp",null);			 
			readApps(cursor, apps) ;
		} 
		catch (Exception e) 
		{
			Logger.logError(TAG, e.toString());			
		} 
		finally
		{	
			if ( cursor != null) 
			{ 
				cursor.close();
			}
		}

		return apps;		
	}
	
	
	public List getAppsByLevel(int level)
	{
		Cursor cursor = null;
		List apps = new ArrayList();

		try
		{			 
			// Selects rows whose stored flags include any of the bits of level.
			cursor =  queryByLevel(level);			 
			readApps(cursor,apps) ;
		} 
		catch (Exception e) 
		{
			Logger.logError(TAG, e.toString());			
		} 
		finally
		{	
			if ( cursor != null) 
			{
				cursor.close();
			}
		}

		return apps;
	} 
	
	
	public boolean saveApp(GreenApp singleapp)
	{		
		boolean result = false;	
		
		if( !singleapp.isValid())
		{
			Logger.logError(TAG, "invalid green app !");
			
			return false;
		}
		
		try
		{
			// Column names do not match fields: glevel holds flags, tcount holds level, tncount
			// holds timesCount; readApps uses the same mapping. REPLACE overwrites any row with
			// the same pkgid.
			database.execSQL("REPLACE INTO greenapp(pkgid,glevel,tcount,ttime,gcount,tncount,gtime) VALUES(?,?,?,?,?,?,?)", new Object[]{
					singleapp.packageName,
					singleapp.getFlags(),
					singleapp.getLevel(),
					singleapp.getLastTime(),
					singleapp.greenCount,
					singleapp.getTimesCount(),
					singleapp.getGreenTime()				
			}); 	 
			 
			result = true;
		} 
		catch (Exception e)
		{
			Logger.logError(TAG, e.toString());	
		}

		return result;
	}
	
	
	public void close()
	{
		if(database!=null && database.isOpen())
		{
			database.close();  
		}
	}
	
	
	private void readApps(Cursor cursor,List apps)
	{
		if(null==cursor)
			return  ;
		 	
		while(cursor.moveToNext())
		{
			try		
			{	
				String pkg =  cursor.getString(cursor.getColumnIndex("pkgid"));        

				// Rows without a package id are skipped; a failing row is logged and skipped
				// without stopping the loop.
				if(pkg==null ||  pkg.length()<=0)
				{
					continue;	
				}

				GreenApp app = new GreenApp(pkg);
				
				app.setFlags(cursor.getInt(cursor.getColumnIndex("glevel")));
				app.greenCount = cursor.getInt(cursor.getColumnIndex("gcount"));
				// setLevel and setTimesCount overwrite lastTime with now, so setLastTime must run
				// after them to keep the stored ttime.
				app.setLevel(cursor.getInt(cursor.getColumnIndex("tcount")));
				app.setTimesCount(cursor.getInt(cursor.getColumnIndex("tncount")));
				app.setLastTime(cursor.getLong(cursor.getColumnIndex("ttime")));
				app.setGreenTime(cursor.getLong(cursor.getColumnIndex("gtime")));
							 
				if(app.isValid())
				{
				   apps.add( app );
				}

			} 
			catch (Exception e) 
			{
				Logger.logError(TAG, e.toString());	
			}    	
		}
	}
	
	
	private   Cursor queryByLevel(int level) throws Exception
	{	 
		// In SQLite & binds tighter than !=, so this reads as (glevel & level) != 0.
		String sql = "SELECT * FROM greenapp Where glevel&"+level+"!=0";
		
		return database.rawQuery(sql,null);
	}
	
	
	private   Cursor queryByPkg(String pkg) throws Exception
	{	 
		String sql = "SELECT * FROM greenapp Where pkgid=?";
		
		return database.rawQuery(sql,new String[]{ String.valueOf(pkg) });
	}
}
