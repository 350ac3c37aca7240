/*
 * Splits the apps cached in AppsState into pairs of lists. Each method considers only apps with
 * priority 0 or 1 and routes each one by a single test: state, notificationState, or having no
 * activity plus a GreenManager flag. Each method counts one of the two groups and then sorts both
 * lists by name. Either list may be null, and the count is still computed.
 */
package com.ixvitro.sysinfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.app.green.GreenManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.zensaro.appmanager.usage.AppInfo;
import net.zensaro.appmanager.tab.AppsState;
import net.zensaro.appmanager.utils.Logger;
import net.zensaro.appmanager.utils.UiUtils;

public class AppFilters {
	
	private static final String TAG = AppFilters.class.getSimpleName();

    /**
     * Apps with state 1 are counted and added to rapps, apps with state 2 go to npps, and other
     * states are ignored. Example: three eligible apps with states 1, 2 and 3 return 1, with one
     * app in each list.
     */
    public static int splitByCategoryR(Context context, List rapps, List npps) {
        int recoNum = 0;
        Iterator iter = AppsState.getInstance(context).appsByPackage.entrySet().iterator(); 
		while(iter.hasNext()) {
		    Map.Entry entry = (Map.Entry) iter.next(); 
		    AppInfo a = (AppInfo) entry.getValue();
		    if(a.priority == 0 || 1 == a.priority) {
		        if(1 == a.state) {
		            recoNum++;
		            if(null != rapps) {
		                rapps.add(a);
		            }
		        } else if(2 == a.state){
		            if(null != npps) {
		                npps.add(a);
		            }
		        }
		    }
		}
		
		if(null != rapps) {
		    // Sorting happens once after the loop, so the lists come back in name order whatever
		    // the map's iteration order was.
		    Collections.sort(rapps, UiUtils.NAME_COMPARATOR);
		}
		
		if(null != npps) {
            Collections.sort(npps, UiUtils.NAME_COMPARATOR);
        }
		
		return recoNum;
    }
    
    /**
     * 将系统中的应用程序根据分类进行归类
     * @param context
     * @param pApps
     * @param nApps
     * @return 返回notificationState为1的应用数目
     */
    public static int splitByCategoryS(Context context, List pApps, List nApps) {
    	int ret = 0;
    	Iterator iter = AppsState.getInstance(context).appsByPackage.entrySet().iterator(); 
		while(iter.hasNext()) {
		    Map.Entry entry = (Map.Entry) iter.next(); 
		    AppInfo a = (AppInfo) entry.getValue();
		    // Uses the same priority filter as splitByCategoryR but splits on notificationState: 1 is
		    // counted into pApps, 0 goes to nApps, and other values are skipped.
		    if(a.priority == 0 || 1 == a.priority) {
			    if(1 == a.notificationState) {
				    ++ret;
				    if(null != pApps) {
				        pApps.add(a);
				    }
				    
			    } else if(0 == a.notificationState){
			    	if(null != nApps) {
			    		nApps.add(a);
			    	}
			    }
    		}
		}
		
		if(null != pApps) {
		    Collections.sort(pApps, UiUtils.NAME_COMPARATOR);
		}
		
		if(null != nApps) {
    		Collections.sort(nApps, UiUtils.NAME_COMPARATOR);
    	}
		
    	return ret;
    }
    
    /**
     * 将系统中没有Activity的应用按标记分为两个列表
     * @param context
     * @param nLApps 未带标记的应用
     * @param iLApps 带标记的应用
     * @return nLApps中的应用数目
     */
    public static int collectNoLauncherApps(Context context, List nLApps, List iLApps) {
    	int ret = 0;
    	GreenManager mgr = null;
    	HashMap appMaps = AppsState.getInstance(context).appsByPackage;
    	PackageManager pm = context.getPackageManager();
    	Iterator iter = appMaps.entrySet().iterator();
    	
    	try {
    		Map.Entry entry;
    		AppInfo appInfo;
    		PackageInfo packageinfo;
    		mgr = new GreenManager(context);
    		while(iter.hasNext()) {
    		    entry = (Map.Entry) iter.next();
    		    appInfo = (AppInfo) entry.getValue();
    		    if(appInfo.priority == 0 || 1 == appInfo.priority) {
    		        try {
        		        // GET_ACTIVITIES is needed so that activities is filled; a null or empty
        		        // array means the package declares no activity.
        		        packageinfo = pm.getPackageInfo(appInfo.appInfo.packageName, PackageManager.GET_ACTIVITIES);
        		        if(null == packageinfo || null == packageinfo.activities || packageinfo.activities.length <= 0) {
        		            // Apps with GreenManager flag 1 go to iLApps and are not counted; the
        		            // rest are counted and go to nLApps.
        		            if(mgr.isFlagSet(appInfo.appInfo.packageName, 1)) {
        		                if(null != iLApps) {
        		                    iLApps.add(appInfo);
        		                }
        		                
        		            } else {
        		                ++ret;
        		                if(null != nLApps) {
        		                    nLApps.add(appInfo);
        		                }
        		            }
        		        }
        		        
    		        } catch(Exception e) {
    		            // A package that fails to load, such as one no longer installed, is logged
    		            // and skipped while the loop goes on.
    		            Logger.logDebug(TAG, e.toString());
    		        }
    		    }
    		}
    		
    	} catch(Exception e) {
    		// Reached when GreenManager construction or the loop itself throws; the lists keep
    		// what was added so far and are still sorted below.
    		Logger.logDebug(TAG, e.toString());
    	} finally {
    		// Once created, the manager is closed on every path, including when an exception
    		// stopped the loop.
    		if(mgr != null) {
    			mgr.close();
    		}
    	}
    	
    	if(null != nLApps) {
    	    Collections.sort(nLApps, UiUtils.NAME_COMPARATOR);
    	}
    	
    	if(null != iLApps) {
    	    Collections.sort(iLApps, UiUtils.NAME_COMPARATOR);
    	}
    	
    	return ret;
    }
}
