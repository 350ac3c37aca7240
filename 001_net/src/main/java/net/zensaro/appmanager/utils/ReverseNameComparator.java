/*
 * Orders strings in descending natural order, so crash_ names with later timestamps sort first;
 * both arguments must be Strings or the casts throw.
 */
package net.zensaro.appmanager.utils;

import java.util.Comparator;

class ReverseNameComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        String name1 = (String) o1;
        String name2 = (String) o2;
        return name2.compareTo(name1);
    }
}
