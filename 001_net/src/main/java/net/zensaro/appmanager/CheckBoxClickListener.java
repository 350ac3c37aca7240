/*
 * Handles a click on a row's checkbox. A CheckBox toggles itself before its click listener runs,
 * so isChecked() here is already the new value. In mode 1, unchecking a package on the store
 * whitelist is refused. A message with what 1, carrying the disable_auto_boot_fail text with the
 * app label, goes to LockApplication.workHandler and the box is checked again. Every other click
 * is passed to onChildCheckChanged.
 */
package net.zensaro.appmanager;

import android.os.Message;
import android.view.View;
import android.widget.CheckBox;

import net.zensaro.appmanager.usage.AppInfo;
import net.zensaro.appmanager.utils.AppInfoUtils;
import net.zensaro.appmanager.utils.StoreWhitelist;

class CheckBoxClickListener implements View.OnClickListener {
    final BatchAppListAdapter adapter;
    private final int childPosition;
    private final int groupPosition;

    CheckBoxClickListener(BatchAppListAdapter adapter, int childPosition, int groupPosition) {
        this.adapter = adapter;
        this.childPosition = childPosition;
        this.groupPosition = groupPosition;
    }

    @Override
    public void onClick(View view) {
        CheckBox cb = (CheckBox) view;
        if (adapter.activity.mode == 1 && !cb.isChecked() &&
                StoreWhitelist.getWhitelist().contains(((AppInfo) adapter.getChild(groupPosition, childPosition)).appInfo.packageName)) {
            Message msg = LockApplication.workHandler.obtainMessage(1);
            msg.obj = adapter.activity.getString(R.string.disable_auto_boot_fail,
                    AppInfoUtils.getAppLabel(adapter.activity.getApplicationContext(),
                            ((AppInfo) adapter.getChild(groupPosition, childPosition)).appInfo.packageName));
            LockApplication.workHandler.sendMessage(msg);
            // Undoes the toggle the click just made; onChildCheckChanged is not called, so no
            // thread starts and no event is recorded.
            cb.setChecked(true);
        } else {
            adapter.onChildCheckChanged(view, groupPosition, childPosition);
        }
    }
}
