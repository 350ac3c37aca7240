package com.ixvitro.sysinfo.appinfo;

import java.util.Comparator;

class ItemReverseComparator implements Comparator
{

   public int compare(Object obj, Object obj1)
   {
       return compareByUninstallSize((AppRecord)obj, (AppRecord)obj1);
   }

   public int compareByUninstallSize(AppRecord c1, AppRecord c2)
   {
       // The result signs are swapped, so the largest uninstallSize sorts first.
       return c1.uninstallSize == c2.uninstallSize ? 0 : c1.uninstallSize < c2.uninstallSize ? 1 : -1;
   }
   
   ItemReverseComparator(final AppInfoProvider appInfoProvider)
   {
       this.owner = appInfoProvider;
   }

   final AppInfoProvider owner;
}
