/*
 * Orders AppInfo objects first by state group, then by level with the higher first, then by label
 * and then package name under the default locale's collation. State 1 forms the first group, and
 * states 0 and 2 form a second group that is treated as one.
 */
package net.zensaro.appmanager.utils;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

import net.zensaro.appmanager.usage.AppInfo;

class AppStatusComparator implements Comparator {
    private final Collator collator;

    AppStatusComparator() {
        this.collator = Collator.getInstance(Locale.getDefault());
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareByStatus((AppInfo)o1, (AppInfo)o2);
    }

    public int compareByStatus(AppInfo app1, AppInfo app2) {
        // Example: app1 in state 1 against app2 in state 0 gives -1, so app1 sorts first. App1 in
        // state 0 at level 5 against app2 in state 2 at level 3 also gives -1, because the higher
        // level comes first.
        switch (app1.state) {
            case 0: {
                switch (app2.state) {
                    case 0:
                    case 2:
                        // Labels are checked with equals before the collator, so identical labels
                        // fall through to the package name.
                        if (app1.level > app2.level) return -1;
                        else if (app1.level < app2.level) return 1;
                        else if (!app1.label.equals(app2.label))
                            return collator.compare(app1.label, app2.label);
                        else return collator.compare(app1.appInfo.packageName, app2.appInfo.packageName);
                    case 1:
                        return 1;
                }
            } break;
            case 1: {
                switch (app2.state) {
                    case 0:
                    case 2:
                        return -1;
                    case 1:
                        if (app1.level > app2.level) return -1;
                        else if (app1.level < app2.level) return 1;
                        else if (!app1.label.equals(app2.label))
                            return collator.compare(app1.label, app2.label);
                        else return collator.compare(app1.appInfo.packageName, app2.appInfo.packageName);
                }
            } break;
            case 2: {
                switch (app2.state) {
                    case 0:
                    case 2:
                        if (app1.level > app2.level) return -1;
                        else if (app1.level < app2.level) return 1;
                        else if (!app1.label.equals(app2.label))
                            return collator.compare(app1.label, app2.label);
                        else return collator.compare(app1.appInfo.packageName, app2.appInfo.packageName);
                    case 1:
                        return 1;
                }
            } break;
        }
        // Reached when either state is not 0, 1 or 2, for example 0 against 5. Such pairs ignore
        // level and sort only by label, then by package name.
        if (!app1.label.equals(app2.label))
            return collator.compare(app1.label, app2.label);
        else return collator.compare(app1.appInfo.packageName, app2.appInfo.packageName);
    }
}
