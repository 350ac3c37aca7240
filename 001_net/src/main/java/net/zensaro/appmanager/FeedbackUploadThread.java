/*
 * Background thread that deletes the files under FeedbackActivity.feedbackDir through
 * AppReportUtils; the super.run() call does nothing, since no Runnable was passed to the Thread.
 */
package net.zensaro.appmanager;

import net.zensaro.appmanager.utils.AppReportUtils;

class FeedbackUploadThread extends Thread {
    final FeedbackActivity activity;

    FeedbackUploadThread(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        super.run();
        AppReportUtils.deleteFiles(FeedbackActivity.feedbackDir);
    }
}
