/*
 * Keeps the batch-uninstall task list in two SharedPreferences files. UUTaskCfg maps each pname to
 * its fname, and UUTaskCfgType holds the mode under pname plus "_Type". saveTask and removeTask
 * update both files together, loadTasks joins them back into BatchItem objects, and findKeyByValue
 * searches the first file by value. Both files are opened with the mode from
 * SystemInfo.getStorageFlag.
 */
package com.ixvitro.batchuninstall;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvitro.sysinfo.SystemInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 静默卸载应用配置管理器
 * 
 *
 */
public class TaskConfigStore {

	/**
	 * 保存静默卸载应用配置
	 * @param context
	 * @param pname
	 * @param fname
	 * @param mode
	 * @return true-保存成功 false-保存失败
	 */
	public boolean saveTask(Context context, String pname, String fname, int mode) {
		try {
			SharedPreferences sp = context.getSharedPreferences("UUTaskCfg", SystemInfo.getStorageFlag());
			// An existing pname is not overwritten: a second save returns false and leaves both
			// files unchanged.
			if(!sp.contains(pname)) {
				SharedPreferences.Editor editor = sp.edit();
				editor.putString(pname, fname);
				editor.commit();
				
				String fn = pname + "_Type";
				sp = context.getSharedPreferences("UUTaskCfgType", SystemInfo.getStorageFlag());
				// The mode is written only when no type entry exists yet, so a leftover _Type key
				// keeps its old mode.
				if(!sp.contains(fn)) {
					editor = sp.edit();
					editor.putInt(fn, mode);
					editor.commit();
				}
				
			} else {
				return false;
			}
			
		} catch(Exception e) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * 删除卸载列表中的应用配置
	 * @param context
	 * @param pname
	 * @return true-删除成功 false-删除失败
	 */
	public boolean removeTask(Context context, String pname) {
		try {
			SharedPreferences sp = context.getSharedPreferences("UUTaskCfg", SystemInfo.getStorageFlag());
			// Removing an unknown pname changes nothing and still returns true.
			if(sp.contains(pname)) {
				SharedPreferences.Editor editor = sp.edit();
				editor.remove(pname);
				editor.commit();
				
				String fn = pname + "_Type";
				sp = context.getSharedPreferences("UUTaskCfgType", SystemInfo.getStorageFlag());
				if(sp.contains(fn)) {
					editor = sp.edit();
					editor.remove(fn);
					editor.commit();
				}
			}
			
		} catch(Exception e) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * 从sharedprefs中查找值为给定字符串的配置项
	 * @param context
	 * @param pname
	 * @return 对应的键, 未找到时为null
	 */
	public String findKeyByValue(Context context, String pname) {
		Map<String, ?> keyMap = context.getSharedPreferences("UUTaskCfg", 
				SystemInfo.getStorageFlag()).getAll();
		for (Map.Entry<String, ?> entry : keyMap.entrySet()) {
			BatchItem batchItem = new BatchItem();
			// Values are compared as strings, and the first match in the map's iteration order is
			// returned.
			batchItem.packageName = entry.getValue().toString();
			if (pname.equals(batchItem.packageName))
				return entry.getKey();
		}
		return null;
	}

	/**
	 * 从sharedprefs中读取所有静默卸载应用的配置信息
	 * @param context
	 * @return List<BatchItem>
	 */
	public List loadTasks(Context context) {
		List ret = new ArrayList();
		
		try {
			SharedPreferences sp = context.getSharedPreferences("UUTaskCfg", SystemInfo.getStorageFlag());
			
			SharedPreferences spType = context.getSharedPreferences("UUTaskCfgType", SystemInfo.getStorageFlag());
			
			Map<String, ?> all = sp.getAll();
			
			String pname;
			Map.Entry<String, ?> entry;
			Iterator<? extends Map.Entry<String, ?>> it = all.entrySet().iterator();
			while(it.hasNext()) {
				entry = it.next();
				
				BatchItem item = new BatchItem();
				pname = entry.getKey();
				item.packageName = entry.getValue().toString();
				// A task saved without a type entry reads as mode 0. Example: key "a" with value
				// "b" and a_Type 2 becomes packageName "b", mode 2.
				item.mode = spType.getInt(pname + "_Type", 0);
				
				ret.add(item);
			}
			
			
		} catch(Exception e) {
			// On any failure the partial list is cleared, so callers get an empty list and never
			// part of one.
			ret.clear();
		}
		
		return ret;
	}
	
}
