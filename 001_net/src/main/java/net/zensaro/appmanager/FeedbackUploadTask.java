/*
 * Uploads feedback text, contact details and files on an AsyncTask. The UI is told of each stage
 * through the feedback activity's handler. onPreExecute sends message 6 on the UI thread. The
 * background step calls AppReportUtils.uploadRecommendFiles with the feedback directory and sends
 * message 8 on success or 9 on failure. The raw AsyncTask overrides only forward to the typed
 * helper methods.
 */
package net.zensaro.appmanager;

import android.os.AsyncTask;

import java.util.ArrayList;

import net.zensaro.appmanager.utils.AppReportUtils;

public class FeedbackUploadTask extends AsyncTask {
    final FeedbackActivity activity;
    private String contact;
    /**
     * This is the caller's own list, so the removal and re-add below change it in place.
     */
    private ArrayList images;
    private String feedbackText;

    public FeedbackUploadTask(FeedbackActivity activity, String feedbackText, String contact, ArrayList images) {
        this.activity = activity;
        this.feedbackText = feedbackText;
        this.contact = contact;
        this.images = images;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Message 6 is sent before doInBackground starts.
        this.activity.handler.sendEmptyMessage(6);
    }

    protected String upload(Integer... params) {
        // The "add image" placeholder is not uploaded; it is put back if the upload fails
        this.images.remove("addImage");
        // Only the returned boolean picks the message; the images list itself is not passed to the
        // upload call.
        if (AppReportUtils.uploadRecommendFiles(this.activity, FeedbackActivity.feedbackDir, this.feedbackText, this.contact)) {
            this.activity.handler.sendEmptyMessage(8);
        } else {
            this.images.add("addImage");
            this.activity.handler.sendEmptyMessage(9);
        }
        // The result is always null, so onPostExecute receives null.
        return null;
    }

    protected void updateProgress(Integer... progress) {
        super.onProgressUpdate(progress);
    }

    protected void finishUpload(String result) {
        super.onPostExecute(result);
    }

    @Override
    protected Object doInBackground(Object... objArr) {
        return upload((Integer[]) objArr);
    }

    @Override
    protected void onPostExecute(Object obj) {
        finishUpload((String) obj);
    }

    @Override
    protected void onProgressUpdate(Object... objArr) {
        updateProgress((Integer[]) objArr);
    }
}
