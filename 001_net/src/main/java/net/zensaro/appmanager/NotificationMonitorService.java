/*
 * Forwards the package name of each notification another app posts as a broadcast limited by
 * setPackage to this app's own package, so other apps do not receive it.
 */
package net.zensaro.appmanager;

import android.content.Intent;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

/**
 * The app's notification listener. Each notification another app posts is passed on to the green
 * engine's AppWatcher as "com.ixvitro.green.action.NOTIFICATION" with the poster in "pkg_val".
 */
public class NotificationMonitorService extends NotificationListenerService {

	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		String pkg = sbn.getPackageName();
		// The app's own notifications are dropped, as are posts with no package.
		if (pkg == null || pkg.equals(getPackageName())) {
			return;
		}
		Intent intent = new Intent("com.ixvitro.green.action.NOTIFICATION");
		intent.setPackage(getPackageName());
		intent.putExtra("pkg_val", pkg);
		sendBroadcast(intent);
	}
}
