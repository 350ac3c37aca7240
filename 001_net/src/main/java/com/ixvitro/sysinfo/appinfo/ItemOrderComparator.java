package com.ixvitro.sysinfo.appinfo;

import java.util.Comparator;

/**
 * Orders AppSizeInfo items by freezeSize, smallest first.
 */
class ItemOrderComparator implements Comparator
{

   public int compare(Object obj, Object obj1)
   {
       return compareByFreezeSize((AppSizeInfo)obj, (AppSizeInfo)obj1);
   }

   public int compareByFreezeSize(AppSizeInfo c1, AppSizeInfo c2)
   {
       // Equal sizes return 0, smaller sizes return -1.
       return c1.freezeSize == c2.freezeSize ? 0 : c1.freezeSize < c2.freezeSize ? -1 : 1;
   }
   
   ItemOrderComparator(final AppInfoProvider appInfoProvider)
   {
       this.owner = appInfoProvider;
   }

   final AppInfoProvider owner;
}
