/*
 * IntentService that uploads the event file EventRecorder set aside. It runs on the service's
 * worker thread, one intent at a time.
 */
package net.zensaro.appmanager.service;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;

import net.zensaro.appmanager.prefs.ConfigStore;
import net.zensaro.appmanager.utils.AppReportUtils;
import net.zensaro.appmanager.utils.EventRecorder;
import net.zensaro.appmanager.utils.NetUtils;

/**
 * Uploads the event file that EventRecorder set aside (operation_flag 1). On success the file is
 * deleted and the time stored, which starts the next day-long recording period.
 */
public class UploadService extends IntentService {

	public UploadService() {
		super("UploadService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Only operation_flag 1 does anything; a missing extra reads as 0 and returns.
		if (intent == null || intent.getIntExtra("operation_flag", 0) != 1) {
			return;
		}
		EventRecorder recorder = EventRecorder.getInstance(getApplicationContext());
		File uploadFile = recorder.getUploadFile();
		// With no file set aside, or a file already gone, nothing is sent and the stored time
		// stays as it is.
		if (uploadFile == null || !uploadFile.exists()) {
			return;
		}
		boolean ok = NetUtils.uploadFileWithRetry(
				"http://server-us.backend.example/app/saveOperate/" + AppReportUtils.getUserId(this),
				uploadFile, AppReportUtils.getTaskUuid(this), 1);
		// On failure the file is kept and the time is not touched, so a later intent with flag 1
		// sends the same file again.
		if (ok) {
			recorder.deleteUploadFile();
			ConfigStore.getInstance(this).setLastUploadTime(System.currentTimeMillis());
		}
	}
}
