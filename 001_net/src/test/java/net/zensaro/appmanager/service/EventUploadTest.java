/*
 * Checks how EventRecorder keeps tracking events. Each event is appended to burying_point_record,
 * beside the upload file. Only when ConfigStore's last upload time is more than a day old are the
 * recorded events moved into the upload file. UploadService starts only once Wi-Fi is on. The test
 * moves the stored upload time rather than the clock, and reads files through a helper that treats
 * a missing file as empty.
 */
package net.zensaro.appmanager.service;

import static net.zensaro.appmanager.TestSupport.await;
import static net.zensaro.appmanager.TestSupport.wifiOn;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import net.zensaro.appmanager.prefs.ConfigStore;
import net.zensaro.appmanager.tracking.TrackingCodes;
import net.zensaro.appmanager.utils.EventRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class EventUploadTest {
    @Test
    public void eventsAreAppendedAndSetAsideForUploadOnlyAfterADayAndOnWifi() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EventRecorder recorder = EventRecorder.getInstance(app);
        File records = new File(recorder.getUploadFile().getParentFile(), "burying_point_record");
        // A last upload of just now means a day has not passed, so the first two events are only
        // appended.
        ConfigStore.getInstance(app).setLastUploadTime(System.currentTimeMillis());
        recorder.recordEventByName(TrackingCodes.eventCode110000);
        await(5000, () -> text(records).contains(TrackingCodes.eventCode110000));
        recorder.recordEventByName(TrackingCodes.eventCode110001);
        await(5000, () -> text(records).contains(TrackingCodes.eventCode110001));
        assertTrue(text(records).contains(TrackingCodes.eventCode110000));
        assertFalse(recorder.getUploadFile().exists());

        // 86400000 ms is one day; one extra minute puts the last upload clearly past it.
        ConfigStore.getInstance(app).setLastUploadTime(System.currentTimeMillis() - 86400000L - 60000L);
        recorder.recordEventByName(TrackingCodes.eventCode100000);
        await(5000, () -> recorder.getUploadFile().exists() && text(records).contains(TrackingCodes.eventCode100000));
        // Events recorded before the day passed are now in the upload file, while the new event
        // still lands in the record.
        assertTrue(text(recorder.getUploadFile()).contains(TrackingCodes.eventCode110001));
        assertFalse("no upload without Wi-Fi", uploadStarted(app));

        wifiOn(app);
        recorder.recordEventByName(TrackingCodes.eventCode100000);
        await(5000, () -> uploadStarted(app));
        // Starting UploadService does not clear the upload file; its events stay there until the
        // upload runs.
        assertTrue("the events set aside wait for their upload", text(recorder.getUploadFile()).contains(TrackingCodes.eventCode110001));
    }

    private static boolean uploadStarted(Application app) {
        boolean started = false;
        // getNextStartedService consumes each intent, so each call sees only services started
        // since the previous call.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            started |= i.getComponent().getClassName().equals(UploadService.class.getName());
        }
        return started;
    }

    private static String text(File file) {
        try {
            // A missing or unreadable file reads as "", so the contains checks simply stay false
            // while waiting.
            return file.exists() ? new String(Files.readAllBytes(file.toPath())) : "";
        } catch (IOException e) {
            return "";
        }
    }
}
