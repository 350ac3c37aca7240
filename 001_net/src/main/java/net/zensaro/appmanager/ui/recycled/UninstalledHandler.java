/*
 * Applies UI updates for the uninstalled-apps screen, keyed by message code. Code 1 ends a run by
 * closing the wait dialog, clearing the selection and reloading the apps. Codes 2 and 6 open wait
 * dialogs, and code 3 shows the loaded apps. Codes 2 and 6 store the dialog they open in the
 * activity's dialog field, which code 1 later reads. Any other code is ignored.
 */
package net.zensaro.appmanager.ui.recycled;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import net.zensaro.appmanager.R;
import net.zensaro.appmanager.utils.UiUtils;

class UninstalledHandler extends Handler {

	final UninstalledActivity activity;

	UninstalledHandler(UninstalledActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
        case 1:
            activity.findViewById(R.id.pb_loading).setVisibility(View.GONE);
            // Dismissing is skipped while the activity is finishing, and the null and isShowing
            // checks let a code 1 arrive with no dialog open.
            if (activity.dialog != null && activity.dialog.isShowing() && !activity.isFinishing()) {
                activity.dialog.dismiss();
            }
            activity.adapter.getSelectedApps().clear();
            activity.loadApps();
            break;
        case 2:
            activity.dialog = UiUtils.showWaitDialog(activity, R.string.root_dialog_title,
                    R.string.app_action_wait_in_message);
            break;
        case 3:
            activity.findViewById(R.id.pb_loading).setVisibility(View.GONE);
            if (activity.apps.size() <= 0) {
                activity.operationLayout.setVisibility(View.GONE);
                activity.emptyView.setVisibility(View.VISIBLE);
            } else {
                activity.operationLayout.setVisibility(View.VISIBLE);
                activity.emptyView.setVisibility(View.GONE);
            }
            activity.adapter.replaceApps(activity.apps);
            activity.selectedCountView.setText(activity.adapter.getSelectedApps().size() + "");
            break;
        case 6:
            activity.dialog = UiUtils.showWaitDialog(activity, R.string.root_dialog_title,
                    R.string.delete_action_wait_in_message);
            break;
	    }
	}
}
