/*
 * Returns a single shared list of package names, seeded with one entry; callers get the list
 * itself, not a copy.
 */
package net.zensaro.appmanager.utils;

import java.util.ArrayList;
import java.util.List;

public class StoreWhitelist {

    private static List whitelist = new ArrayList();

    static {
        whitelist.add("com.android.vending");
    }

    public static List getWhitelist() {
        return whitelist;
    }

}
