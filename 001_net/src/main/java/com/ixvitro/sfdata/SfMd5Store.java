/*
 * Keeps the MD5 of the last installed sf.db asset in the shared preferences file "ZzyFunList"
 * under "ZZYSFMd5", opened with SystemInfo's storage flag. A read returns "" when nothing is
 * stored. commit writes synchronously, so the value is saved before storeMd5 returns.
 */
package com.ixvitro.sfdata;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvitro.sysinfo.SystemInfo;

public class SfMd5Store {

	public static String getStoredMd5(final Context context) {
		return context
				.getSharedPreferences("ZzyFunList", SystemInfo.getStorageFlag())
				.getString("ZZYSFMd5", "");
	}

	public static void storeMd5(final Context context, final String md5) {
		SharedPreferences.Editor edit = context.getSharedPreferences("ZzyFunList",
				SystemInfo.getStorageFlag()).edit();
		edit.putString("ZZYSFMd5", md5);
		edit.commit();
	}
}
