/*
 * Orders list rows, each a HashMap, by the value under their "name" key by passing both values to
 * the wrapped comparator; a row that is not a HashMap makes the cast throw ClassCastException.
 */
package net.zensaro.appmanager;

import java.util.Comparator;
import java.util.HashMap;

class NameComparator implements Comparator {
    final SearchAppsActivity activity;
    
    private final Comparator comparator;
    
    NameComparator(SearchAppsActivity activity, Comparator comparator) {
        this.activity = activity;
        this.comparator = comparator;
    }
    
    public int compare(Object lhs, Object rhs) {
        return compareNames((HashMap) lhs, (HashMap) rhs);
    }
    
    public int compareNames(HashMap lhs, HashMap rhs) {
        return this.comparator.compare(lhs.get("name"), rhs.get("name"));
    }
}
