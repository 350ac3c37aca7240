/*
 * Both arguments are cast to AppRecord, so any other element type throws ClassCastException.
 * Comparing with < instead of subtracting keeps large times from overflowing into a wrong sign.
 */
package com.ixvitro.sysinfo.appinfo;

import java.util.Comparator;

/**
 * Orders AppRecord items by freezeTime, smallest first.
 */
class ItemOrderComparator implements Comparator
{

   public int compare(Object lhs, Object rhs)
   {
       return compareByFreezeTime((AppRecord)lhs, (AppRecord)rhs);
   }

   public int compareByFreezeTime(AppRecord c1, AppRecord c2)
   {
       return c1.freezeTime == c2.freezeTime ? 0 : c1.freezeTime < c2.freezeTime ? -1 : 1;
   }
   
   ItemOrderComparator(final AppInfoProvider appInfoProvider)
   {
       this.owner = appInfoProvider;
   }

   final AppInfoProvider owner;
}
