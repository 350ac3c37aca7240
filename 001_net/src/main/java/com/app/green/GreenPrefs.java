package com.app.green;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.ixvitro.sysinfo.SystemInfo;

/**
 * Static accessors for the GreenCfg preferences file; each call looks the file up again and writes
 * with commit(), which blocks until stored.
 */
public class GreenPrefs
{
	   public static boolean isGreenUiTryed(Context ctx)
	   {
		   // Defaults differ by key: GreenTip, AutoStartTip and GreenWork default to true,
		   // GreenUiTryed and NotifyTip to false.
		   SharedPreferences sp = ctx.getSharedPreferences("GreenCfg", SystemInfo.getStorageFlag());
		   return sp.getBoolean("GreenUiTryed", false);
	   }
	   
	   public static void setGreenUiTryed(Context ctx,boolean b)
	   {
		   Editor e = ctx.getSharedPreferences("GreenCfg", SystemInfo.getStorageFlag()).edit();
		   e.putBoolean("GreenUiTryed", b);
		   e.commit();
	   }   
	   
	   
	   public static boolean isGreenTip(Context ctx)
	   {
		   SharedPreferences sp = ctx.getSharedPreferences("GreenCfg", SystemInfo.getStorageFlag());
		   return sp.getBoolean("GreenTip", true);
	   }
	
	   
	   public static boolean isNotifyTip(Context ctx)
	   {
		   SharedPreferences sp = ctx.getSharedPreferences("GreenCfg", SystemInfo.getStorageFlag());
		   return sp.getBoolean("NotifyTip", false);
	   }
	   
	   
	   public static boolean isAutoStartTip(Context ctx)
	   {
		   SharedPreferences sp = ctx.getSharedPreferences("GreenCfg", SystemInfo.getStorageFlag());
		   return sp.getBoolean("AutoStartTip", true);
	   }
	 
	   
	   public static void setAutoStartTip(Context ctx, boolean b)
	   {
		   Editor e = ctx.getSharedPreferences("GreenCfg", SystemInfo.getStorageFlag()).edit();
		   e.putBoolean("AutoStartTip", b);
		   e.commit();
	   }
	   
	  
	   
	   public static void setNotifyTip(Context ctx,boolean b)
	   {
		   Editor e = ctx.getSharedPreferences("GreenCfg", SystemInfo.getStorageFlag()).edit();
		   e.putBoolean("NotifyTip", b);
		   e.commit();
	   }
	   
	   
	   public static void setGreenTip(Context ctx,boolean b)
	   {
		   Editor e = ctx.getSharedPreferences("GreenCfg", SystemInfo.getStorageFlag()).edit();
		   e.putBoolean("GreenTip", b);
		   e.commit();
	   }
	   
	   
	   public static boolean isGreenWork(Context context)
	   {
		   SharedPreferences sp =  context.getSharedPreferences("GreenCfg", SystemInfo.getStorageFlag());
		   return sp.getBoolean("GreenWork", true);
	   }
	   
	   	   
	   public static void setGreenWork(Context context, boolean flag)
	   {
		   Editor ed = context.getSharedPreferences("GreenCfg", SystemInfo.getStorageFlag()).edit();
		   ed.putBoolean("GreenWork", flag);
		   ed.commit();		   
	   }
	   
	   
	   public static int getGreenTipTodayCount(Context context)
	   {
		   SharedPreferences sp =  context.getSharedPreferences("GreenCfg", SystemInfo.getStorageFlag());
		   // Counts and the first-date timestamp default to 0 when never written.
		   return sp.getInt("GreenTipTodayCount", 0);
	   }
	   
	   
	   public static void setGreenTipTodayCount(Context context, int count)
	   {
		   Editor ed = context.getSharedPreferences("GreenCfg", SystemInfo.getStorageFlag()).edit();
		   ed.putInt("GreenTipTodayCount", count);
		   ed.commit();		   
	   }
	   
	   
	   public static int getGreenTipAllCount(Context context)
	   {
		   SharedPreferences sp =  context.getSharedPreferences("GreenCfg", SystemInfo.getStorageFlag());
		   return sp.getInt("GreenTipAllCount", 0);
	   }
	   
	   
	   public static void setGreenTipAllCount(Context context, int count)
	   {
		   Editor ed = context.getSharedPreferences("GreenCfg", SystemInfo.getStorageFlag()).edit();
		   ed.putInt("GreenTipAllCount", count);
		   ed.commit();		   
	   }
	   
	   
	   public static long getGreenTipTodayFirstDate(Context context)
	   {
		   SharedPreferences sp =  context.getSharedPreferences("GreenCfg", SystemInfo.getStorageFlag());
		   return sp.getLong("GreenTipTodayFirstDate", 0);
	   }
	   
	   
	   public static void setGreenTipTodayFirstDate(Context context, long d)
	   {
		   Editor ed = context.getSharedPreferences("GreenCfg", SystemInfo.getStorageFlag()).edit();
		   ed.putLong("GreenTipTodayFirstDate", d);
		   ed.commit();		   
	   }
	   
	   
	   /**
	    * Adds nCount to the stored total, so a negative nCount lowers it. Any failure is swallowed
	    * and the stored value stays as it was.
	    */
	   public static void addGreenTimesCount(Context ctx,int nCount)
	   {
	       try
	       {
	    	  SharedPreferences sp =  ctx.getSharedPreferences("GreenCfg", SystemInfo.getStorageFlag());
			  int count = sp.getInt("GreenTimesCount", 0);
			  count += nCount;
			  sp.edit().putInt("GreenTimesCount", count).commit();				
	       }
	       catch(Exception e2)
	       {
	       } 
	   }
}
