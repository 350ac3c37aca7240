/*
 * Main-thread handler that turns messages from the green policy code into dialogs, toasts or timer
 * restarts on a GreenEngine. It holds the engine through a weak reference, so a pending message
 * cannot keep the engine alive. Any message that arrives after the engine has been collected is
 * dropped. For the tip kinds, msg.obj carries a package name that loadAppInfo turns into the
 * dialog's items.
 */
package com.app.green;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.zensaro.appmanager.R;
import net.zensaro.appmanager.usage.AppInfo;
import net.zensaro.appmanager.utils.AppComponentUtils;
import net.zensaro.appmanager.utils.Logger;

class WeakHandler extends Handler {
	WeakReference<GreenEngine> managerRef;

	WeakHandler(GreenEngine manager) {
		managerRef = new WeakReference<GreenEngine>(manager);
	}

	@Override
	public void handleMessage(Message msg) {
		GreenEngine manager = managerRef
				.get();
		if (manager != null) {
			Logger.logInfo("GreenManager", "msg.what:" + msg.what);
			List<AppItem> items = new ArrayList<AppItem>();
			switch (msg.what) {
			case 1:
				// Message 1 is the first-time tip that notifyRecord posts while the green UI has
				// not been tried yet. Message 2 is the repeat tip with a kill button.
				manager.loadAppInfo((String) msg.obj, items);
				manager.showDialog(items, 1,
						R.string.green_tip_title,
						R.string.green_tip_msg_first,
						R.string.green_btn_ui, false);
				break;
			case 2:
				manager.loadAppInfo((String) msg.obj, items);
				manager.showDialog(items, 2,
						R.string.green_tip_title,
						R.string.green_tip_msg_normal,
						R.string.green_btn_kill, true);
				break;
			case 3:
				String packageName = (String) msg.obj;
				AppInfo appInfo =null;
				manager.loadAppInfo(packageName, items);
				
				appInfo = AppComponentUtils.loadAppInfo(manager.appContext, packageName);
				
				
				GreenApp app = AutoBootHelper.queryInfo(manager.appContext, packageName);
				// A record with the mask flag gets the install summary dialog, type 5, and the
				// break inside this block skips the auto-start tip below. The text is the fmt
				// resource followed by one line per set flag, used as a format with the first
				// item's label. The auto-boot line needs a loaded AppInfo whose state is not 0.
				if(app !=null && app.hasMaskFlag()){
					Resources resources = manager.appContext.getResources();
					StringBuilder sbBuilder = new StringBuilder();
					sbBuilder.append(resources.getString(R.string.green_install_smart_tipper_fmt));
					if(app.hasGreenFlag())
						sbBuilder.append(resources.getString(R.string.green_install_smart_tipper_1));
					if(app.hasNotificationFlag())
						sbBuilder.append(resources.getString(R.string.green_install_smart_tipper_2));
					
					
					if(app.hasAutoBootFlag()){
						if(appInfo !=null && appInfo.state != 0){
							sbBuilder.append(resources.getString(R.string.green_install_smart_tipper_3));
						}
					}
					
					
					if(items.size() > 0 && sbBuilder.length() > 0){
						manager.showDialogWithText(
								items, 5,
								R.string.green_install_title,
								String.format(sbBuilder.toString(),items.get(0).label), R.string.btn_recove, false);
					}
					break;
				}
				
				if(GreenPrefs.isAutoStartTip(manager.appContext)){
					// The auto-start tip needs state 1, a narrower test than the non-zero state
					// used for the summary above.
					if(appInfo !=null && appInfo.state == 1){
						manager.showDialog(items,
								3,
								R.string.green_auto_boot_title,
								R.string.green_auto_boot_msg,
								R.string.green_btn_forbidden, true);					
					}
				}

				break;
			case 4:
				manager.loadAppInfo((String) msg.obj, items);
				manager.showDialog(items, 4,
						R.string.green_notifi_title,
						R.string.green_notification_msg,
						R.string.green_btn_close, true);
				break;
			case 5:
				manager.restartTimer();
				break;
			case 6:
				// msg.obj must be an Integer string resource id here, and the cast picks the
				// resource-id overload of makeText.
				Toast.makeText(manager.appContext, (Integer) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

		}

	}
}
