/*
 * Posts status-bar notifications for a DownloadTask. updateDownloadNotification builds one ongoing
 * notification per task on its first call, keeps it on the task, and reposts it with fresh
 * progress under the task's serial number. cancelNotification removes that notification by the
 * same serial number. showDownloadFinished posts a separate, auto-cancelling notification whose
 * tap opens the finished APK with ACTION_VIEW. All three methods are static synchronized, so calls
 * from several download threads run one at a time on the class lock.
 */
package net.zensaro.appmanager.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import java.io.File;
import java.util.HashMap;

import net.zensaro.appmanager.R;
import net.zensaro.appmanager.download.DownloadTask;

public class DownloadNotifier {

    /**
     * 用来标识每一条通知消息的ID
     */
    private static HashMap notificationIds = new HashMap();

    /**
     * Uses the same id as the notify call in updateDownloadNotification, so it removes that task's
     * progress notification; task must not be null.
     */
    public synchronized static void cancelNotification(DownloadTask task, Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(task.getSerialNumber());
    }

    public synchronized static void updateDownloadNotification(final DownloadTask task, final Context context) {
        if (task == null) {
            return;
        }

        long bytesRead = task.getDownloadedBytes();
        long totalBytes = task.getTotalBytes();
        // Negative sizes skip the update entirely, so nothing is posted while the length is
        // unknown.
        if ((totalBytes < 0) || (bytesRead < 0)) {
            return;
        }

        int percentage = 0;
        // Zero total bytes shows 0% instead of dividing by zero.
        if (totalBytes == 0) {
            percentage = 0;
        } else {
            // Multiplying before dividing, in long arithmetic, keeps integer precision: 3,500 of
            // 7,000 bytes gives 350,000 / 7,000 = 50.
            percentage = (int) ((bytesRead * 100) / totalBytes);
        }

        // Only even percentages get past this point (0, 2, ..., 100), which halves the number of
        // reposts; for example, 51% is skipped.
        if (percentage % 2 != 0) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification tempNotification = null;

        // The first call creates the notification with the ticker and the ongoing flag and stores
        // it on the task; later calls reuse that same object.
        if (task.getNotification() == null) {
            tempNotification = new Notification();
            tempNotification.icon = R.drawable.ic_launcher;
            tempNotification.defaults = Notification.DEFAULT_LIGHTS;
            tempNotification.flags = Notification.FLAG_ONGOING_EVENT;
            tempNotification.tickerText = context.getString(R.string.download_start, task.getTitle());
            task.setNotification(tempNotification);
        } else {
            tempNotification = task.getNotification();
        }

        // A new RemoteViews is built on every call, so the title and progress are set from scratch
        // each time.
        tempNotification.contentView = new RemoteViews(context.getPackageName(), R.layout.layout_notify_download);
        tempNotification.contentView.setTextViewText(R.id.down_title, context.getString(R.string.download_ing, task.getTitle()));

        // Maximum 100 with indeterminate false, so the bar shows the computed percentage directly.
        tempNotification.contentView.setProgressBar(R.id.down_progressbar, 100, percentage, false);

        if (notificationIds.get(task.getTitle()) != null) {
            notificationManager.cancel(((Integer) notificationIds.get(task.getTitle())).intValue());
            notificationIds.remove(task.getTitle());
        }

        // Posting again under the same serial number replaces the earlier progress notification
        // instead of adding a new one.
        notificationManager.notify(task.getSerialNumber(), tempNotification);
    }

    /**
     * nid is chosen by the caller; passing the task's serial number replaces that task's progress
     * notification.
     */
    public synchronized static void showDownloadFinished(Context context, File apkFile, String title, int nid) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification();
        notification.icon = R.drawable.ic_launcher;
        notification.flags = Notification.FLAG_AUTO_CANCEL
                | Notification.FLAG_ONLY_ALERT_ONCE;
        notification.tickerText = context.getString(R.string.notify_download_finish_tip, title);
        notification.contentView = new RemoteViews(context.getPackageName(), R.layout.layout_notify_download);
        notification.contentView.setTextViewText(R.id.down_title, title);
        Intent intent = new Intent(Intent.ACTION_VIEW);

        // Nothing is posted when apkFile is null or missing on disk.
        if (apkFile != null && apkFile.exists()) {
            // The APK MIME type makes ACTION_VIEW route the file to the package installer.
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            notification.contentIntent = PendingIntent.getActivity(context, 0,
                    intent, 0);
            notificationManager.notify(nid, notification);
        }
    }

}
