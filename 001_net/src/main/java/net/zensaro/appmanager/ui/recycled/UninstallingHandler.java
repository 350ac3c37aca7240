/*
 * Handles messages for the queue screen. Code 1 reloads the list, and code 2 opens a wait dialog
 * for removal from the queue unless one is already showing. Code 3 closes that dialog and clears
 * the field, so the next code 2 opens a fresh one.
 */
package net.zensaro.appmanager.ui.recycled;

import android.os.Handler;
import android.os.Message;

import net.zensaro.appmanager.R;
import net.zensaro.appmanager.utils.UiUtils;

class UninstallingHandler extends Handler {
	final UninstallingActivity activity;
	

	UninstallingHandler(UninstallingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			activity.refreshList();
			break;
		case 2:
			if (null == activity.dialog || !activity.dialog.isShowing()) {
				activity.dialog = UiUtils.showWaitDialog(activity,
						R.string.prompt_dialog_title,
						R.string.msg_removing_from_queue);
			}
			break;
		case 3:
			if (null != activity.dialog && activity.dialog.isShowing()) {
				activity.dialog.dismiss();
				activity.dialog = null;
			}
			break;
		default:
			break;
		}
	}

}
