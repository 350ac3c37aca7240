package com.app.green;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.ixvitro.appkiller.PackageQuery;
import com.ixvitro.prefs.SharedPrefs;
import net.zensaro.appmanager.utils.CryptoUtils;
import net.zensaro.appmanager.utils.Logger;

/**
 *   sync packages to green db
 */
public class AppDbSync
{	 
	/**
	 * Upper bound on rows kept in greenapp before trimOldApps removes the oldest.
	 */
	private static  int MAX_APP_COUNT = 1000;
	
	/**
	 * Loads the app's flags from gnpt.db into the object; it writes nothing to greenapp itself.
	 * Errors are only logged.
	 */
	public static void loadAppFlags(Context context, GreenApp app)
	{
		if( context==null || app == null)
		{
			return;	 
		} 
		
		SQLiteDatabase dboper  =  null;
		
		try
		{
			FlagDbHelper dbHelper = new FlagDbHelper(context, "gnpt.db");
			dboper = dbHelper.getWritableDatabase();
		    
		    AppDbSync.loadAppFlags(dboper, app);
		}
		catch(Exception e)
		{
			Logger.logException("GreenDbOp", e);   
		}
		finally
		{
		   if( dboper!=null)
		   {
				if( dboper.isOpen())
				{
					 dboper.close();
				}
		   }
		}
	}
	
	
	
	
	/**
	 * Fills greenapp on the first run or when it is empty, and only trims on later runs;
	 * sync_db_ts records that the fill happened.
	 */
	public static void syncAppList(Context context )
	{
		GreenManager dao  = null; 
		
		try
		{
			  dao = new GreenManager(context);
			 
			  List currentApps = listInstalledPackages(context);
			  List greenApps = dao.getAllApps();
			
			  long db_sync_ts  = SharedPrefs.getLong(context, "sync_db_ts", 0);
			  
			   // Both a non-empty table and a stored timestamp are needed to skip the full insert.
			   if( greenApps.size() > 0  && 0!=db_sync_ts)
			   {
					trimOldApps( context,  dao,  greenApps, currentApps);	//trim  
			   }
			   else
			   {
					 insertNewApps( context,  dao, currentApps);		 
					 SharedPrefs.putLong(context, "sync_db_ts", System.currentTimeMillis());
			   }
		}catch(Exception e)
		{
			Logger.logException("GreenDbOp", e); 
		}
		finally
		{
			if( dao!=null)
			{
				dao.close();
			}
		}
	}
	
	
	
	
	private static void  insertNewApps(Context context,GreenManager dao,List currentApps)
	{
		   SQLiteDatabase dboper  =  null;
			
			try
			{
				// One gnpt.db connection is reused for every package and closed in finally.
				FlagDbHelper dbHelper = new FlagDbHelper(context, "gnpt.db");
			    dboper = dbHelper.getWritableDatabase();
			   
			    // An exception stops the loop; packages already saved stay saved.
			    for(String pkg : (List<String>)currentApps)
				{ 
					GreenApp newApp = new GreenApp(pkg);
					
					AppDbSync.loadAppFlags(dboper, newApp);
					
					dao.saveApp(newApp);
					
					Logger.logInfo("GreenDbOp", "add app:"+pkg);
				} 
			}
			catch(Exception e)
			{
				Logger.logWarning("GreenDbOp", e.toString());    
			}
			finally
			{
			   if( dboper!=null)
			   {
					if( dboper.isOpen())
					{
						 dboper.close();
					}
			   }
			}
	}
	
	
	private static List listInstalledPackages(Context context)
	{
		List currentApps = new ArrayList();	
		
		 PackageManager pkgManager = context.getPackageManager();  
		   
		 List pkgApps = PackageQuery.getInstalledApps(pkgManager);  
		
		 if(currentApps!=null)
		 {
			 
				for (ApplicationInfo appInfo : (List<ApplicationInfo>)pkgApps) 
				{ 
					// Skips every package whose name contains com.android, the android package
					// itself and this app's own uid.
					if( appInfo.packageName.indexOf("com.android")==-1 
  						 && !appInfo.packageName.equals("android") && appInfo.uid!=android.os.Process.myUid())
					{
						currentApps.add(appInfo.packageName);
					}
				} 
		 }
		
		return currentApps;
	}
	
	
	
    /**
     *   Load the flags stored for the app; false if none is found
     */
	 private static boolean loadAppFlags(SQLiteDatabase dboper,GreenApp app)
	    {
	    	boolean ok = true;    	
	    	Cursor cursor = null;

	    	String sql = "SELECT * FROM gnptdata WHERE pkgid=?";
	    	// Rows in gnptdata are keyed by the encrypted "uu" + package + "safe" string, so the
	    	// lookup key must be built the same way.
	    	String pkgid = String.valueOf(CryptoUtils.encrypt("uu"+app.packageName+"safe"));

	    	try
	    	{
	    		cursor =  dboper.rawQuery(sql,new String[]{ pkgid });	

	    		if(cursor==null || !cursor.moveToNext()) 
	    		{
	    			return false;
	    		}
	    		
	    		// Source bits map as: 0x1 sets level 1, 0x2 the green flag, 0x4 the notification
	    		// flag, 0x8 the auto boot flag.
	    		int level= cursor.getInt(cursor.getColumnIndex("level")); 		
	    		if ( (level & 0x0001) !=0) 
	    		{	   
	    		   app.setLevel( 1 );
		    	}
	    		
	    		// A false argument only clears that bit; true also stamps greenTime, and the green
	    		// flag sets level 1.
	    		app.setGreenFlag((level & 0x0002)!=0);	
	    		app.setAutoBootFlag( (level & 0x0008)!=0 );
	    		app.setNotificationFlag( (level & 0x0004)!=0);
	    	} 
	    	catch (Exception e) 
	    	{
	    		Logger.logError("GreenDbOp", e.toString());
	    		return false;
	    	}
	    	finally
	    	{
	    		if(cursor!=null)
	    		{
	    			cursor.close();
	    		} 
	    	}
	    	
	    	return ok;
	    }
		
 
	/*
	 *   Remove the old apps
	 */
	private static void trimOldApps(Context context,GreenManager dao,List greenApps, List currentApps)
	{
			try
			{
				  // Example: 1003 rows gives overCount 3, so the three candidates with the
				  // smallest lastTime are removed.
				  int  overCount = greenApps.size() - MAX_APP_COUNT;
				  
				  if( overCount > 0)
				  {
					   List oldApps = new ArrayList();
					   
					   for(GreenApp app : (List<GreenApp>)(greenApps))
					   {
  						 // Only apps no longer in the installed list are candidates for removal.
  						 if( !currentApps.contains(app.packageName)) 
						 {
							oldApps.add(app); 
						 }
					   }
					   
					   if( oldApps.size() > 0)
					   {
						    Comparator comp  = new GreenAppTimeComparator();  
							Collections.sort(oldApps, comp);	//Sort, remove the old
							
							for(final GreenApp app : (List<GreenApp>)(oldApps))
							{ 
								// Decrementing before the check removes exactly overCount apps.
								overCount--;
								
								if(overCount <0)
								{
									break;
								} 
								
								 dao.removeApp(app.packageName); 
								 Logger.logInfo("GreenDbOp", "remove: "+ app.packageName); 								 
							}
					    } 
				  } 
			}
			catch(Exception e)
			{
			    Logger.logError("GreenDbOp",  e.toString()); 	 
			}
	}
}
