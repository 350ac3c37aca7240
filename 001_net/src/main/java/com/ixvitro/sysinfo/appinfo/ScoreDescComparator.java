package com.ixvitro.sysinfo.appinfo;

import com.ixvitro.appkiller.AppRecord;

import java.util.Comparator;

class ScoreDescComparator implements Comparator
{

   public int compare(Object lhs, Object rhs)
   {
      return compareByUninstallDate((AppRecord)lhs, (AppRecord)rhs);
   }

   ScoreDescComparator(final AppInfoProvider appInfoProvider)
   {
       this.owner = appInfoProvider;
   }
   
   public int compareByUninstallDate(AppRecord z1, AppRecord z2)
   {
        // An older record returns 1, so the newest record sorts first.
        return z1.uninstallDate == z2.uninstallDate ? 0 : z1.uninstallDate < z2.uninstallDate ? 1 : -1;
   }
   
   final AppInfoProvider owner;
}
