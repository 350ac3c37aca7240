/*
 * Handles a click on a row's checkbox container. Unlike a direct checkbox click, the box has not
 * toggled yet, so isChecked() is the old value. In mode 1 the whitelist test therefore checks for
 * true, meaning the user is about to uncheck. Allowed clicks toggle the box by hand and then call
 * onChildCheckChanged.
 */
package net.zensaro.appmanager;

import android.os.Message;
import android.view.View;
import android.widget.CheckBox;

import net.zensaro.appmanager.usage.AppInfo;
import net.zensaro.appmanager.utils.AppInfoUtils;
import net.zensaro.appmanager.utils.StoreWhitelist;

class ChildItemClickListener implements View.OnClickListener {
    final BatchAppListAdapter adapter;
    private final int childPosition;
    private final int groupPosition;

    ChildItemClickListener(BatchAppListAdapter adapter, int childPosition, int groupPosition) {
        this.adapter = adapter;
        this.childPosition = childPosition;
        this.groupPosition = groupPosition;
    }

    @Override
    public void onClick(View view) {
        // The checkbox is searched for inside the clicked view, so cb_setting must be in the
        // container's subtree.
        CheckBox cb = (CheckBox) view.findViewById(R.id.cb_setting);
        // In auto start mode, a checked app on the store whitelist cannot be unchecked. A failure
        // message goes to workHandler and the box stays checked.
        if (adapter.activity.mode == 1 && cb.isChecked() &&
                StoreWhitelist.getWhitelist().contains(((AppInfo) adapter.getChild(groupPosition, childPosition)).appInfo.packageName)) {
            Message msg = LockApplication.workHandler.obtainMessage(1);
            msg.obj = adapter.activity.getString(R.string.disable_auto_boot_fail,
                    AppInfoUtils.getAppLabel(adapter.activity.getApplicationContext(),
                            ((AppInfo) adapter.getChild(groupPosition, childPosition)).appInfo.packageName));
            LockApplication.workHandler.sendMessage(msg);
            cb.setChecked(true);
        } else {
            // The toggle comes first because onChildCheckChanged reads isChecked() as the new
            // value.
            cb.setChecked(!cb.isChecked());
            adapter.onChildCheckChanged(view, groupPosition, childPosition);
        }
    }
}
