/*
 * Checks that queuing one app through BatchFacade leads to it being disabled rather than removed.
 * The facade stores the queue and starts BatchUnInstallService, and the test starts that service
 * by hand from the captured intent. It then polls the device until the disable command appears.
 * Afterwards the app reports disabled, the stored queue is empty and the app is still among the
 * installed apps.
 */
package com.ixvitro.batchuninstall;

import static net.zensaro.appmanager.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.ixvitro.sysinfo.appinfo.AppInfoProvider;

import net.zensaro.appmanager.usage.AppInfo;
import net.zensaro.host.DevicePackages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BatchUninstallTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aQueuedAppIsTakenOutQuietlyFromTheStoredQueue() throws Exception {
        DevicePackages.install();
        AppInfo notes = AppInfoLoader.loadAppInfo(app, app.getPackageManager(), "com.example.notes");
        BatchFacade.startServiceIfNeeded(app, Collections.singletonList(notes));
        Intent start = shadowOf(app).getNextStartedService();
        // Other services may be started ahead of it, so started intents are popped until the one
        // aimed at BatchUnInstallService comes up.
        while (!start.getComponent().getClassName().equals(BatchUnInstallService.class.getName())) {
            start = shadowOf(app).getNextStartedService();
        }
        // The queue is written before the service runs, so the item can already be read back here.
        assertEquals("com.example.notes", ((BatchItem) new TaskConfigStore().loadTasks(app).get(0)).packageName);

        Robolectric.buildService(BatchUnInstallService.class, start).create().startCommand(0, 1);

        List<String> device = new ArrayList<>();
        await(8000, () -> {
            try {
                // The list is never cleared, so a command seen on any earlier poll still satisfies
                // a later check; the catch turns the checked IOException into an unchecked one
                // inside the lambda.
                device.addAll(DevicePackages.sync());
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            return device.contains("pm disable com.example.notes");
        });
        assertFalse(app.getPackageManager().getApplicationInfo("com.example.notes", 0).enabled);
        await(8000, () -> new TaskConfigStore().loadTasks(app).isEmpty());
        boolean listed = false;
        for (AppInfo disabled : new AppInfoProvider(app).getInstalledApps()) {
            listed |= disabled.appInfo.packageName.equals("com.example.notes");
        }
        assertTrue(listed);
    }
}
