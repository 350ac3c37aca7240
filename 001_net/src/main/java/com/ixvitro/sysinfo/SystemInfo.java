/*
 * Static helpers that query the device: the default launcher, enabled input methods, the device
 * behind /system (cached in SharedPrefs), and the SharedPreferences mode used by TaskConfigStore.
 */
package com.ixvitro.sysinfo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.ixvitro.prefs.SharedPrefs;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.zensaro.appmanager.utils.Logger;

/**
 * 获取系统的相关信息
 * 
 * 
 */
public class SystemInfo {
	
	private static final String TAG = SystemInfo.class.getSimpleName();

	/**
	 * 获取home程序的包名
	 * @param context
	 * @return null-无返回结果
	 */
	public static String getHomePackage(Context context) {
		try {
			Intent it = new Intent("android.intent.action.MAIN");
			it.addCategory("android.intent.category.HOME");
			ResolveInfo ri = context.getPackageManager().resolveActivity(it, 0);
			if(null != ri && null != ri.activityInfo 
					&& !ri.activityInfo.packageName.equals("android")) {
				return ri.activityInfo.packageName;
			}
			
		} catch(Exception e) {
			Logger.logError(TAG, e.toString());
		}
		
		return null;
	}
	
	/**
	 * 获取输入法程序的包名
	 * @param context
	 * @return 输入法包名列表, 无结果时为空列表
	 */
	public static List getInputMethodPackages(Context context) {
		List ret = new ArrayList(4);
		try {
			InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
			List methods = imm.getEnabledInputMethodList();
			if(null != methods) {
				Iterator iter = methods.iterator();
				InputMethodInfo imf;
				while(iter.hasNext()) {
					imf = (InputMethodInfo)iter.next();
					// Methods whose default resource id is 0 are inserted at the front and the
					// others are appended. Example: A(0), B(nonzero), C(0), in that order, give
					// [C, A, B].
					if(imf.getIsDefaultResourceId() != 0) {
						ret.add(imf.getPackageName());
					} else {
						ret.add(0, imf.getPackageName());
					}
				}
			}
		} catch(Exception e) {
			Logger.logError(TAG, e.toString());
		}
		
		return ret;
	}

	/**
	 * 获取系统的挂载点
	 * @param context
	 * @return
	 */
	public static String getSystemMountPoint(Context context) {
		String mnt = SharedPrefs.getString(context, "sys_mnt", null);
		// The first successful lookup is cached under sys_mnt, so /proc/mounts is read only while
		// nothing is stored.
		if(TextUtils.isEmpty(mnt)) {
			BufferedReader br = null;
			try {
				br = new BufferedReader(new FileReader("/proc/mounts"));
				String line = null;
				while((line = br.readLine()) != null) {
					if(line.contains("/system")) {
						// Only the first line that mentions /system is examined. It is split on
						// runs of spaces, and the first token starting with /dev, /emmc or emmc
						// wins. Example: "/dev/block/sda5 /system ext4 ro 0 0" yields
						// /dev/block/sda5. If no token qualifies, the method returns without
						// caching.
						String[] l = line.split(" +");
						for(String tmp : l) {
							if(tmp.startsWith("/dev") || tmp.startsWith("/emmc")
									|| tmp.startsWith("emmc")) {
								SharedPrefs.putString(context, "sys_mnt", tmp);
								mnt = tmp;
								return mnt;
							}
						}
						
						return mnt;
					}
				}
				
			} catch(Exception e) {
				Logger.logErrorWithCause(TAG, "read mountpoint err", e);
			} finally {
				if(null != br) {
					try { br.close(); } catch(Exception e) {};
				}
			}
		}
		
		return mnt;
	}
	
	/**
	 * Above SDK 8 preferences are opened with MODE_MULTI_PROCESS, so each fetch can reload changes
	 * made by another process; otherwise mode 0, the private mode, is used.
	 */
	public static int getStorageFlag() {
		return Build.VERSION.SDK_INT > 8 ? Context.MODE_MULTI_PROCESS : 0;
	}
}
