/*
 * Builds app lists and icon summaries by combining the package manager, several other data sources
 * and the local RecordStore table of per-package rows. Each load*Type method returns an IconBatch
 * whose count is the full list size, while icons are added only until the batch reports full. The
 * save and delete methods read a package's row, change some fields and one flag bit, and write the
 * row back, so the other bits survive. Every method opens its own store or manager and closes it
 * in finally.
 */
package com.ixvitro.sysinfo.appinfo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.ixvitro.sfdata.AppNameResolver;
import com.ixvitro.sfdata.SfRecord;
import com.ixvitro.appkiller.AppTypeHelper;
import com.ixvitro.appkiller.PackageQuery;
import com.ixvitro.appkiller.UninstallDbManager;
import com.app.green.GreenApp;
import com.app.green.GreenFlags;
import com.app.green.GreenManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import net.zensaro.appmanager.tab.AppsState;
import net.zensaro.appmanager.usage.AppInfo;
import net.zensaro.appmanager.utils.AppUtil;
import net.zensaro.appmanager.utils.Logger;
import net.zensaro.appmanager.utils.UiUtils;

public class AppInfoProvider{
	private static final String TAG = AppInfoProvider.class.getSimpleName();
	private Context context = null;
	
	public AppInfoProvider(Context context){
		this.context = context;
	}
	
	/**
	 * count is the number of records, not of icons; icons are decoded from each record's iconPath,
	 * in the order loadSortedItems gives, until the batch is full.
	 */
	public IconBatch loadUninstallerType(){
		IconBatch result = new IconBatch();
		List<com.ixvitro.appkiller.AppRecord> records = loadSortedItems();
		if(null != records){
			result.count = records.size();
			for(com.ixvitro.appkiller.AppRecord record : records){
				if(result.isFull()){
					break;
				}
				
				Bitmap bmap = BitmapFactory.decodeFile(record.iconPath);
				result.addIcon(new BitmapDrawable(bmap));
			}			
		}
		return result;
	}
	
	/**
	 * Passes no flag list to getSortedApps, so icons follow newest green time first and skip
	 * disabled or unknown packages.
	 */
	public IconBatch loadGreenHistoryType(){
		IconBatch result = new IconBatch();
		List<AppInfo> data = getSortedApps(null);
		if(null != data){
			result.count = data.size();
			for(AppInfo app : data){
				if(result.isFull()){
					break;
				}
				result.addIcon(app.icon);
			}
		}
		return result;
	}
	
	/**
	 * getInstalledApps yields only disabled packages with pinned ones first, and each icon is
	 * loaded from the app's ApplicationInfo.
	 */
	public IconBatch loadDisabledHistoryType(){
		IconBatch result = new IconBatch();
		List<AppInfo> apps = getInstalledApps();
		if(null != apps){
			result.count = apps.size();
			PackageManager pm = context.getPackageManager();
			for(AppInfo app : apps)
			{
				if(result.isFull()){
					break;
				}
				Drawable icon = app.appInfo.loadIcon(pm);
				result.addIcon(icon);
			}
		}
		return result;
	}

	/**
	 * Produces only a count and no icons: 8 is the bit AppRecord.setBlocked sets, so rows with the
	 * blocked bit are counted.
	 */
	public IconBatch loadUninstalledHistoryType(){
		IconBatch result = new IconBatch();
		RecordStore store = null;
		try{
			store = new RecordStore(context);
			result.count = store.countByStatus(8);
		}catch(Exception ex){
			Logger.logDebug(TAG, ex.toString());
		}finally{
			if(null != store){
				store.close();
			}
		}
		return result;
	}
	
	/**
	 * Returns null rather than an empty list when the uninstall database cannot be read.
	 */
	public List<com.ixvitro.appkiller.AppRecord> loadSortedItems(){
		List<com.ixvitro.appkiller.AppRecord> items = null;
		UninstallDbManager dbm = null;
		try{
			dbm = new UninstallDbManager(context);
			items = dbm.getAllRecords();
		}catch(Exception ex){
			Logger.logDebug(TAG, ex.toString());
		}finally{
			if(null != dbm){
				dbm.close();
			}
		}
		if(null != items){
			Collections.sort(items, new ScoreDescComparator(this));
		}
		return items;
	}
	
	/**
	 * When flags is non-null it receives each kept record's greenCount in step with the returned
	 * apps, so index i of both lists refers to the same package. Disabled packages and packages
	 * missing from the AppsState map are dropped, and on an exception the apps gathered so far are
	 * returned.
	 */
	public List<AppInfo> getSortedApps(List<Integer> flags){
		List<AppInfo> apps = new ArrayList<AppInfo>();
		GreenManager manager = null;
		
		try{
			manager = new GreenManager(context);
			List<GreenApp> records = manager.getAppsByLevel(
					GreenFlags.getFlagMask());
			if(null != records && records.size() > 0){
				Collections.sort(records, new RecordScoreComparator(this));
				
				HashMap<String, AppInfo> appMap = AppsState.getInstance(context).appsByPackage;
				List<String> exceptions = PackageQuery.getDisabledPackageNames(context.getPackageManager());
				for(GreenApp rd : records){
					if(exceptions.contains(rd.packageName)){
						continue;
					}
				
					if(appMap.containsKey(rd.packageName)){
						if(null != flags) flags.add(rd.greenCount);
						apps.add(appMap.get(rd.packageName));
					}
				}
			}
		}catch(Exception ex){
			Logger.logDebug(TAG, ex.toString());
		}finally{
			if(null != manager){
				manager.close();
			}
		}
		
		return apps;
	}
	
	/**
	 * Lists only packages in the disabled-package list. A stored row supplies size, label,
	 * priority and apk path; without one the values come from PackageInfo and the apk file.
	 */
	public List<AppInfo> getInstalledApps(){
		List<AppInfo> result = new LinkedList<AppInfo>();
		RecordStore store = null;
		try{
			List<ApplicationInfo> installedApps = PackageQuery.getInstalledApps(context.getPackageManager());
			if(null != installedApps){
				PackageManager pm = context.getPackageManager();
				List<String> disabled = PackageQuery.getDisabledPackageNames(pm);
				store = new RecordStore(context);
				AppNameResolver resolver = null;
				List<AppRecord> pinned = new ArrayList<AppRecord>();
				try{
					resolver = new AppNameResolver(context);
					// An exception here, such as getPackageInfo failing for a package removed
					// meanwhile, ends the loop early, but the apps collected so far are still
					// sorted and returned.
					for(ApplicationInfo ai : installedApps){
						// The negation skips enabled packages.
						if(!disabled.contains(ai.packageName)){
							continue;
						}
						AppInfo app = new AppInfo(context, ai);
						AppRecord record = store.getRecord(ai.packageName);
						// Stored fields are reused: size holds the total size, type the priority
						// and version the apk path, matching what savePinned and saveBlocked
						// write.
						if(null != record){
							// restore total size
							app.totalSize = record.size;
							app.label = record.label;
							app.priority = record.type; 
							app.apkPath = record.version;
							if(record.isPinned()){
								// The AppInfo rides in userData so the pinned records can be
								// sorted by their own comparator and mapped back to apps
								// afterwards.
								record.userData = app;
								pinned.add(record);
							}else{
								result.add(app);
							}
						}else{
							PackageInfo pi = pm.getPackageInfo(ai.packageName, 0);
							app.sortKey = pi.versionCode;
							app.apkPath = pi.versionName;
							// Without a record, totalSize holds the apk file size in bytes, which
							// sizeText then formats.
							app.totalSize = new File(ai.sourceDir).length();
							// Priority is 0 when AppTypeHelper reports type 1; otherwise it is 2,
							// lowered to 1 when the resolver has an entry whose ztype is not 2, so
							// an app that is not type 1 and has no resolver entry gets 2.
							app.priority = 0;
							if(1 != AppTypeHelper.getAppType(ai)){
								SfRecord se = resolver.lookup(ai.packageName);
								app.priority = 2;
								if(null != se && 2 != se.ztype){
									app.priority = 1;
								}
							}
							result.add(app);
						}
						app.sizeText = AppUtil.formatFileSize(context, app.totalSize);
					}
				}catch(Exception ex){
					Logger.logException(TAG, ex);
				}finally{
					if(null != resolver){
						resolver.close();
					}
				}
				
				Collections.sort(result, UiUtils.NAME_COMPARATOR);
				Collections.sort(pinned, new ItemOrderComparator(this));
				// Inserting each pinned app at index 0 reverses the comparator's order: pinned
				// sorted as A, B, C end up as C, B, A ahead of the name-sorted rest; front
				// insertion on a LinkedList is cheap.
				for(AppRecord record : pinned){
					result.add(0, (AppInfo)record.userData);
				}
			}
		}catch(Exception ex){
			Logger.logDebug(TAG, ex.toString());
		}finally{
			if(null != store){
				store.close();
			}
		}
		return result;
	}
	
	/**
	 * Loads rows whose blocked bit (8) is set, whatever their other bits are; a store failure
	 * yields an empty list.
	 */
	public List<AppRecord> queryUninstalledRecords(){
		List<AppRecord> results = new ArrayList<AppRecord>();
		RecordStore store = null;
		try{
			store = new RecordStore(context);
			store.loadByStatus(8, results);
		}catch(Exception ex){
			Logger.logDebug(TAG, ex.toString());
		}finally{
			if(null != store){
				store.close();
			}
		}
		Collections.sort(results, new ItemReverseComparator(this));
		return results;
	}
	
	/**
	 * Reuses the package's row, keeping its label and other flag bits, or starts a new one;
	 * freezeTime gets the current time and only the pinned bit changes. Returns false if the write
	 * fails or throws.
	 */
	public boolean savePinnedRecord(com.ixvitro.appkiller.AppRecord item, boolean pinned){
		boolean ret = false;
		RecordStore store = null;
		try{
			store = new RecordStore(context);
			AppRecord record = store.getRecord(item.packageName);
			if(null == record){
				record = new AppRecord(item.packageName);
			}
			
			record.version     = item.versionName;
			record.size        = item.size;
			record.type        = item.type;
			// freezetime
			record.freezeTime  = System.currentTimeMillis();
			record.setPinned(pinned);
			ret = store.saveRecord(record);
		}catch(Exception ex){
			Logger.logDebug(TAG, ex.toString());
		}finally{
			if(null != store){
				store.close();
			}
		}
		return ret;
	}
	
	/**
	 * Like savePinnedRecord, but its fields come from an AppInfo and it also overwrites the label.
	 */
	public boolean savePinned(AppInfo item, boolean pinned){
		boolean ret = false;
		RecordStore store = null;
		try{
			store = new RecordStore(context);
			AppRecord record = store.getRecord(item.appInfo.packageName);
			if(null == record){
				record = new AppRecord(item.appInfo.packageName);
			}
			
			record.version = item.apkPath;
			record.label   = item.label;
			record.size    = item.getTotalSize();
			record.type    = item.priority;
			// freezetime
			record.freezeTime  = System.currentTimeMillis();
			record.setPinned(pinned);
			ret = store.saveRecord(record);
		}catch(Exception ex){
			Logger.logDebug(TAG, ex.toString());
		}finally{
			if(null != store){
				store.close();
			}
		}
		return ret;
	}
	
	/**
	 * Mirrors savePinned but stamps uninstallTime and changes the blocked bit, the bit that
	 * queryUninstalledRecords and loadUninstalledHistoryType read.
	 */
	public boolean saveBlocked(AppInfo item, boolean blocked){
		boolean ret = false;
		RecordStore store = null;
		try{
			store = new RecordStore(context);
			AppRecord record = store.getRecord(item.appInfo.packageName);
			if(null == record){
				record = new AppRecord(item.appInfo.packageName);
			}
			
			record.version    = item.apkPath;
			record.label      = item.label;
			record.size       = item.getTotalSize();
			record.type       = item.priority;
			// uninstalltime
			record.uninstallTime  = System.currentTimeMillis();
			record.setBlocked(blocked);
			ret = store.saveRecord(record);
		}catch(Exception ex){
			Logger.logDebug(TAG, ex.toString());
		}finally{
			if(null != store){
				store.close();
			}
		}
		return ret;
	}
	
	/**
	 * flag picks one bit to clear (1 active, 2 hidden, 4 pinned, 8 blocked); any other value
	 * leaves the flags as they are but still rewrites the row. The row is never removed, and a
	 * package with no row counts as success.
	 */
	public boolean deleteRecord(String pkg, int flag){
		boolean ret = false;
		RecordStore store = null;
		try{
			store = new RecordStore(context);
			AppRecord record = store.getRecord(pkg);
			if(null != record){
				if(1 == flag){
					record.setActive(false);
				}else if(2 == flag){
					record.setHidden(false);
				}else if(4 == flag){
					record.setPinned(false);
				}else if(8 == flag){
					record.setBlocked(false);
				}
				ret = store.saveRecord(record);
			}else{
				ret = true;
			}
		}catch(Exception ex){
			Logger.logDebug(TAG, ex.toString());
		}finally{
			if(null != store){
				store.close();
			}
		}
		return ret;
	}
}
