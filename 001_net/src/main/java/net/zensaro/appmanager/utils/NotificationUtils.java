/*
 * Notification helpers. showNotification posts a notification that opens a given activity with
 * extras. The other two methods check whether a notification listener from this app's package is
 * enabled in secure settings, and open the system screen where the user can enable one.
 */
package net.zensaro.appmanager.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import net.zensaro.appmanager.R;

public class NotificationUtils {
    public static final void showNotification(final Context context,
                                              final Class activityClass, final CharSequence title, final CharSequence text,
                                              final CharSequence tickertext, final Bundle data) {

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);// 获得NotificationManager对象
        // The constructor's second argument is the ticker text, so title appears as the ticker,
        // not as the notification's title.
        Notification notification = new Notification(R.drawable.ic_launcher,// 设置图标
                title, System.currentTimeMillis());
        Intent appIntent = new Intent(context, activityClass);// 设置启动类

        appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // The data bundle is copied into the launch intent, and the started activity reads it as
        // its extras.
        appIntent.putExtras(data);
        PendingIntent contentIntent = PendingIntent
                .getActivity(context, 0, appIntent, 0);

        // Here text becomes the content title and tickertext the content body; for example, title
        // "A", text "B" and tickertext "C" show ticker "A" with title "B" over body "C".
        notification.setLatestEventInfo(context.getApplicationContext(),// 旧版
                text, tickertext, contentIntent);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        // The fixed id 0 means each call replaces the previous notification posted by this method.
        notificationManager.notify(0, notification);
    }

    public static boolean isNotificationListenerEnabled(Context context) {
        boolean result = false;
        // The setting holds flattened component names separated by colons, each in the form
        // package/class.
        String enabledNotificationListeners = Settings.Secure.getString(context.getContentResolver(),
                "enabled_notification_listeners");
        if (!TextUtils.isEmpty(enabledNotificationListeners)) {
            final String[] names = enabledNotificationListeners.split(":");
            for (int i = 0; i < names.length; i++) {
                // Malformed entries make unflattenFromString return null and are skipped.
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    // Matches on the package name only, so any listener service in this package
                    // counts as enabled.
                    if (cn.getPackageName().equals("net.zensaro.appmanager")) {
                        return true;
                    }
                }
            }
        }

        return result;
    }

    public static boolean openNotificationListenerSettings(Activity activity) {
        boolean result = false;

        try {
            // Set before the launch; an exception such as ActivityNotFoundException turns it back
            // to false.
            result = true;
            Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            // Request code 1 is what the activity receives back in onActivityResult.
            activity.startActivityForResult(intent, 1);
        } catch (Exception e) {
            result = false;
        }
        return result;
    }
}
