/*
 * Reloads every uninstall record from the database on a background thread and replaces the
 * activity's record list with them. Each record keeps the checked state it had in the old list.
 * The work runs while holding the activity's monitor, the same lock onStopsDone takes to clear the
 * flags. It ends by sending message 3 to the UI handler.
 */
package net.zensaro.appmanager.ui.recycled;

import com.ixvitro.appkiller.AppRecord;
import com.ixvitro.appkiller.UninstallDbManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class LoadAppsTask implements Runnable {

    final UninstalledActivity activity;

    LoadAppsTask(UninstalledActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        synchronized (activity) {
            UninstallDbManager uninstallDbManager = new UninstallDbManager(activity);
            List appRecords = uninstallDbManager.getAllRecords();
            List allList = new ArrayList();
            for (int i = 0; i < appRecords.size(); i++) {
                // Membership is tested with AppRecord.equals. For a match, the loop below copies
                // the flag from every old record with the same package name, so the last such
                // record wins.
                boolean alreadyListed = activity.apps.contains(appRecords.get(i));
                AppRecord appRecord = (AppRecord) appRecords.get(i);
                if (alreadyListed) {
                    Iterator iterator = activity.apps.iterator();
                    while (iterator.hasNext()) {
                        AppRecord existing = (AppRecord) iterator.next();
                        if (appRecord.packageName.equals(existing.packageName)) {
                            appRecord.selected = existing.selected;
                        }
                    }
                } else {
                    // Records not found in the old list start unchecked.
                    appRecord.selected = false;
                }
                allList.add(appRecord);
            }
            activity.apps.clear();
            activity.apps.addAll(allList);
            allList.clear();
            // A new database manager is opened for each run and closed here once the list has been
            // swapped.
            uninstallDbManager.close();
            activity.uiHandler.sendEmptyMessage(3);
        }
    }
}
