/*
 * Orders AppRecord items by uninstallTime, largest first. Equal times compare as 0, and any other
 * element type throws ClassCastException.
 */
package com.ixvitro.sysinfo.appinfo;

import java.util.Comparator;

class ItemReverseComparator implements Comparator
{

   public int compare(Object lhs, Object rhs)
   {
       return compareByUninstallTime((AppRecord)lhs, (AppRecord)rhs);
   }

   /**
    * Example: uninstallTime 5 against 9 returns 1, so 9 is placed ahead.
    */
   public int compareByUninstallTime(AppRecord c1, AppRecord c2)
   {
       // The result signs are swapped, so the largest uninstallTime sorts first.
       return c1.uninstallTime == c2.uninstallTime ? 0 : c1.uninstallTime < c2.uninstallTime ? 1 : -1;
   }
   
   ItemReverseComparator(final AppInfoProvider appInfoProvider)
   {
       this.owner = appInfoProvider;
   }

   final AppInfoProvider owner;
}
