/*
 * Orders AppInfo objects by label under the default locale's collation, taking a null label as
 * empty. Equal labels are ordered by package name.
 */
package net.zensaro.appmanager.utils;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

import net.zensaro.appmanager.usage.AppInfo;

class AppNameComparator implements Comparator {
    private final Collator collator;

    AppNameComparator() {
        // The locale is captured once, so a later change of the default locale does not affect
        // this instance.
        this.collator = Collator.getInstance(Locale.getDefault());
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareByName((AppInfo)o1, (AppInfo)o2);
    }

    public int compareByName(AppInfo app1, AppInfo app2) {
        String label1 = app1.label == null ? "" : app1.label;
        String label2 = app2.label == null ? "" : app2.label;
        if (!label1.equals(label2))
            return collator.compare(label1, label2);
        else return collator.compare(app1.appInfo.packageName, app2.appInfo.packageName);
    }
}
