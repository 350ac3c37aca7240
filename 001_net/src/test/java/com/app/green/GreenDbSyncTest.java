/*
 * Checks that a sync caps the app table at a thousand rows. Removed apps with the oldest last time
 * are dropped first, and every installed package is kept.
 */
package com.app.green;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixvitro.prefs.SharedPrefs;

import net.zensaro.host.DevicePackages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class GreenDbSyncTest {

    @Test
    public void pastAThousandRowsTheSyncDropsTheOldestRemovedAppsAndKeepsTheInstalledOnes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DevicePackages.install();
        // Setting the stored sync time to 0 makes the first sync run and fill the table with the
        // installed packages.
        SharedPrefs.putLong(app, "sync_db_ts", 0);
        AppDbSync.syncAppList(app);
        GreenManager green = new GreenManager(app);
        Set<String> installed = packages(green);
        for (int i = 0; i < 1000; i++) {
            GreenApp removed = new GreenApp("com.removed.app" + i);
            // Last times 1 through 1000 order the removed apps, so app0 is the oldest and app999
            // the newest.
            removed.setLastTime(i + 1);
            green.saveApp(removed);
        }

        AppDbSync.syncAppList(app);

        Set<String> kept = packages(green);
        green.close();
        // The installed rows plus 1000 removed rows shrink to exactly 1000, and every installed
        // package must still be among them.
        assertEquals(1000, kept.size());
        assertTrue(kept.containsAll(installed));
        assertFalse(kept.contains("com.removed.app0"));
        assertTrue(kept.contains("com.removed.app999"));
    }

    private static Set<String> packages(GreenManager green) {
        Set<String> names = new HashSet<>();
        for (Object row : green.getAllApps()) {
            names.add(((GreenApp) row).packageName);
        }
        return names;
    }
}
