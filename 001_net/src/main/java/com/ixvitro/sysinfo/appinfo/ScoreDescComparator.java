/*
 * Orders com.ixvitro.appkiller.AppRecord items by uninstallDate, largest first. Equal dates
 * compare as 0, and arguments of any other type throw ClassCastException.
 */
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
   
   /**
    * Example: dates 100 and 200 return 1, so the record dated 200 sorts ahead.
    */
   public int compareByUninstallDate(AppRecord lhs, AppRecord rhs)
   {
        // An older record returns 1, so the newest record sorts first.
        return lhs.uninstallDate == rhs.uninstallDate ? 0 : lhs.uninstallDate < rhs.uninstallDate ? 1 : -1;
   }
   
   final AppInfoProvider owner;
}
