/*
 * Runnable that the fragment starts on a new thread. It switches the given packages through
 * AutoBootHelper and posts two messages to the handler.
 */
package net.zensaro.appmanager.tab;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.app.green.AutoBootHelper;

import java.util.List;

/**
 * Greens the given packages off the main thread, then closes the wait dialog (288) and reports how
 * many were greened (289).
 */
class GreenAppsTask implements Runnable {
	private final Context context;
	private final List<String> packages;
	private final Handler handler;

	GreenAppsTask(Context context, List<String> packages, Handler handler) {
		this.context = context;
		this.packages = packages;
		this.handler = handler;
	}

	@Override
	public void run() {
		// The count is whatever setAutoBootAll returns for the list; passing true is the greening
		// direction that the fragment's menu offers.
		int count = AutoBootHelper.setAutoBootAll(context, packages, true);
		// Both messages are sent from this one thread, so the handler gets 288 before 289.
		handler.sendEmptyMessage(288);
		Message msg = handler.obtainMessage(289);
		msg.arg1 = count;
		handler.sendMessage(msg);
	}
}
