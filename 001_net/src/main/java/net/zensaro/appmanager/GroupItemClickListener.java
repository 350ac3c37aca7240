/*
 * Handles a click on a whole child row. It opens the app detail screen for the entry at
 * childPosition in the activity's firstGroup (group type 0) or secondGroup (group type 1), passing
 * the current mode as the third argument. The entry is looked up when the click happens, not when
 * the row was bound. Modes other than 1 to 3, and group types other than 0 and 1, do nothing.
 */
package net.zensaro.appmanager;

import android.view.View;

import net.zensaro.appmanager.usage.AppInfo;
import net.zensaro.appmanager.utils.UiUtils;

class GroupItemClickListener implements View.OnClickListener {
    final BatchAppListAdapter adapter;
    /**
     * Receives the group position from the adapter, which passes it as the second constructor
     * argument.
     */
    private final int groupType;
    private final int childPosition;

    GroupItemClickListener(BatchAppListAdapter adapter, int groupType, int childPosition) {
        this.adapter = adapter;
        this.groupType = groupType;
        this.childPosition = childPosition;
    }

    @Override
    public void onClick(View view) {
        switch (groupType) {
            case 0:
                switch (adapter.activity.mode) {
                    case 1:
                        // Each inner case passes the same number as its mode, so the third
                        // argument is always 1, 2 or 3.
                        UiUtils.openAppDetailForResult(adapter.activity, (AppInfo) adapter.activity.firstGroup.get(childPosition), 1);
                        return;
                    case 2:
                        UiUtils.openAppDetailForResult(adapter.activity, (AppInfo) adapter.activity.firstGroup.get(childPosition), 2);
                        return;
                    case 3:
                        UiUtils.openAppDetailForResult(adapter.activity, (AppInfo) adapter.activity.firstGroup.get(childPosition), 3);
                        return;
                    default:
                        return;
                }
            case 1:
                switch (adapter.activity.mode) {
                    case 1:
                        UiUtils.openAppDetailForResult(adapter.activity, (AppInfo) adapter.activity.secondGroup.get(childPosition), 1);
                        return;
                    case 2:
                        UiUtils.openAppDetailForResult(adapter.activity, (AppInfo) adapter.activity.secondGroup.get(childPosition), 2);
                        return;
                    case 3:
                        UiUtils.openAppDetailForResult(adapter.activity, (AppInfo) adapter.activity.secondGroup.get(childPosition), 3);
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }
}
