/*
 * Feeds BatchManagerActivity's expandable list, where each group is a list of AppInfo rows. Group
 * headers take their text from activity.mode and the group's size. Each row shows the app's icon,
 * label and size, and a checkbox whose value comes from the activity's firstChecked and
 * secondChecked lists, kept in step with groups 0 and 1. Clicks on the checkbox or its container
 * go through CheckBoxClickListener or ChildItemClickListener into onChildCheckChanged. That method
 * stores the new value, starts a background thread chosen by mode and records an event. A click on
 * the whole row goes to GroupItemClickListener.
 */
package net.zensaro.appmanager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.zensaro.appmanager.usage.AppInfo;
import net.zensaro.appmanager.tracking.TrackingCodes;
import net.zensaro.appmanager.utils.EventRecorder;

class BatchAppListAdapter extends BaseExpandableListAdapter {
    final BatchManagerActivity activity;
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * The outer list is indexed by group position and each element must be a List of AppInfo; the
     * casts below throw ClassCastException otherwise.
     */
    private final List groups;

    public BatchAppListAdapter(BatchManagerActivity activity, Context context, List groups) {
        this.activity = activity;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.groups = groups;
    }

    @Override // android.widget.ExpandableListAdapter
    public int getGroupCount() {
        return this.groups.size();
    }

    @Override // android.widget.ExpandableListAdapter
    public int getChildrenCount(int groupPosition) {
        List group = (List) this.groups.get(groupPosition);
        return group.size();
    }

    @Override // android.widget.ExpandableListAdapter
    public Object getGroup(int groupPosition) {
        // The group object carries no data, only its boxed position.
        return Integer.valueOf(groupPosition);
    }

    @Override // android.widget.ExpandableListAdapter
    public Object getChild(int groupPosition, int childPosition) {
        List group = (List) this.groups.get(groupPosition);
        return group.get(childPosition);
    }

    @Override // android.widget.ExpandableListAdapter
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override // android.widget.ExpandableListAdapter
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are only positions inside a group, so the same id appears in both groups;
        // hasStableIds returns false to match.
        return childPosition;
    }

    @Override // android.widget.ExpandableListAdapter
    public boolean hasStableIds() {
        return false;
    }

    @Override // android.widget.ExpandableListAdapter
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are not selectable; clicks are handled by the listeners that getChildView attaches.
        return false;
    }

    @Override // android.widget.ExpandableListAdapter
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        // Holder pattern: views are inflated and looked up once, the holder is kept in the view's
        // tag, and recycled views get it back from the tag.
        if (convertView == null) {
            holder = new GroupViewHolder(this);
            convertView = this.inflater.inflate(R.layout.batch_manager_group_item, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_app_count);
            holder.arrowView = (ImageView) convertView.findViewById(R.id.iv_open);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        // The mode chooses the set of strings and the group's size fills the count; for example,
        // mode 2 with five apps in group 1 formats the notification_stop string with 5. Other
        // modes, or groups past 1, leave a recycled title unchanged.
        switch (this.activity.mode) {
            case 1:
                if (groupPosition == 0) {
                    holder.titleView.setText(this.activity.getString(R.string.app_detail_lable_batchmanager_item_auto_start, ((List) this.groups.get(groupPosition)).size()));
                    break;
                } else if (groupPosition == 1) {
                    holder.titleView.setText(this.activity.getString(R.string.app_detail_lable_batchmanager_item_auto_stop, ((List) this.groups.get(groupPosition)).size()));
                    break;
                }
                break;
            case 2:
                if (groupPosition == 0) {
                    holder.titleView.setText(this.activity.getString(R.string.app_detail_lable_batchmanager_item_notification, ((List) this.groups.get(groupPosition)).size()));
                    break;
                } else if (groupPosition == 1) {
                    holder.titleView.setText(this.activity.getString(R.string.app_detail_lable_batchmanager_item_notification_stop, ((List) this.groups.get(groupPosition)).size()));
                    break;
                }
                break;
            case 3:
                if (groupPosition == 0) {
                    holder.titleView.setText(this.activity.getString(R.string.app_detail_lable_batchmanager_item_sleep, ((List) this.groups.get(groupPosition)).size()));
                    break;
                } else if (groupPosition == 1) {
                    holder.titleView.setText(this.activity.getString(R.string.app_detail_lable_batchmanager_item_sleep_stop, ((List) this.groups.get(groupPosition)).size()));
                    break;
                }
                break;
        }
        // The arrow drawable follows isExpanded on every bind, so recycled headers cannot show a
        // stale arrow.
        if (isExpanded) {
            holder.arrowView.setBackgroundResource(R.drawable.ic_exlist_close);
        } else {
            holder.arrowView.setBackgroundResource(R.drawable.ic_exlist_open);
        }
        return convertView;
    }

    @Override // android.widget.ExpandableListAdapter
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            holder = new ChildViewHolder(this);
            convertView = this.inflater.inflate(R.layout.batch_manager_child_item, null);
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_appname);
            holder.leftView = (TextView) convertView.findViewById(R.id.tv_left);
            holder.rightView = (TextView) convertView.findViewById(R.id.tv_right);
            holder.container = (FrameLayout) convertView.findViewById(R.id.ll_right);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_setting);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        // The checkbox value comes from the list for this group, which needs an entry at
        // childPosition; while the list is empty, the recycled checkbox keeps its old value.
        if (groupPosition == 0) {
            if (this.activity.firstChecked.size() > 0) {
                holder.checkBox.setChecked(((Boolean) this.activity.firstChecked.get(childPosition)).booleanValue());
            }
        } else if (this.activity.secondChecked.size() > 0) {
            holder.checkBox.setChecked(((Boolean) this.activity.secondChecked.get(childPosition)).booleanValue());
        }
        String pkgName = ((AppInfo) ((List) this.groups.get(groupPosition)).get(childPosition)).appInfo.packageName;
        // Apps equal to homePackage or listed in inputMethodPackages get a locked checkbox and row.
        // Every other row is re-enabled because views are recycled.
        if ((this.activity.homePackage != null && this.activity.homePackage.equals(pkgName)) || (this.activity.inputMethodPackages != null && this.activity.inputMethodPackages.contains(pkgName))) {
            holder.checkBox.setButtonDrawable(R.drawable.ic_setting_disable_checkbox_selector);
            holder.checkBox.setEnabled(false);
            holder.container.setEnabled(false);
        } else {
            holder.checkBox.setButtonDrawable(R.drawable.ic_setting_checkbox_selector);
            holder.checkBox.setEnabled(true);
            holder.container.setEnabled(true);
        }
        // New listeners are made on every bind so they hold this row's current positions, not
        // those of the row the view was last used for.
        holder.container.setOnClickListener(new ChildItemClickListener(this, childPosition, groupPosition));
        holder.checkBox.setOnClickListener(new CheckBoxClickListener(this, childPosition, groupPosition));
        // The icon is loaded from PackageManager on every bind and is not cached.
        Drawable icon = ((AppInfo) ((List) this.groups.get(groupPosition)).get(childPosition)).appInfo.loadIcon(this.activity.getPackageManager());
        holder.iconView.setImageDrawable(icon);
        holder.nameView.setText(((AppInfo) ((List) this.groups.get(groupPosition)).get(childPosition)).label);
        holder.leftView.setText(((AppInfo) ((List) this.groups.get(groupPosition)).get(childPosition)).sizeText);
        // This listener takes group then child, while the two listeners above take child then
        // group.
        convertView.setOnClickListener(new GroupItemClickListener(this, groupPosition, childPosition));
        return convertView;
    }

    /**
     * Applies one checkbox change: the value is read from the view's cb_setting, which also works
     * when view is the checkbox itself, since findViewById matches a view's own id.
     */
    final void onChildCheckChanged(View view, int groupPosition, int childPosition) {
        // Any exception from the lookups, casts or thread start is caught and ignored, with no
        // message to the user.
        try {
            final String pkgName = ((AppInfo) ((List) this.groups.get(groupPosition)).get(childPosition)).appInfo.packageName;
            final String apkPath = ((AppInfo) ((List) this.groups.get(groupPosition)).get(childPosition)).apkPath;
            CheckBox cb = (CheckBox) view.findViewById(R.id.cb_setting);
            // The refresh button is disabled before the background change starts.
            this.activity.refreshButton.setEnabled(false);
            final boolean isEnable = cb.isChecked();
            // The new value is stored in the matching list so a later rebind shows it; only groups
            // 0 and 1 are stored.
            switch (groupPosition) {
                case 0:
                    this.activity.firstChecked.set(childPosition, Boolean.valueOf(isEnable));
                    break;
                case 1:
                    this.activity.secondChecked.set(childPosition, Boolean.valueOf(isEnable));
                    break;
            }
            // Mode 1 starts AppStateUpdateThread, mode 2 AppSizeRefreshThread and mode 3
            // AppStateInvertThread; each posts message 16 when done.
            switch (this.activity.mode) {
                case 1:
                    new AppStateUpdateThread(this, pkgName, isEnable).start();
                    if (isEnable) {
                        // The event is recorded right after the thread starts, before its change
                        // has finished.
                        EventRecorder.getInstance(this.context).recordEvent(TrackingCodes.autoStartChecked, pkgName, apkPath, System.currentTimeMillis());
                        return;
                    } else {
                        EventRecorder.getInstance(this.context).recordEvent(TrackingCodes.autoStartUnchecked, pkgName, apkPath, System.currentTimeMillis());
                        return;
                    }
                case 2:
                    new AppSizeRefreshThread(this, pkgName, isEnable).start();
                    if (isEnable) {
                        EventRecorder.getInstance(this.context).recordEvent(TrackingCodes.notificationChecked, pkgName, apkPath, System.currentTimeMillis());
                        return;
                    } else {
                        EventRecorder.getInstance(this.context).recordEvent(TrackingCodes.notificationUnchecked, pkgName, apkPath, System.currentTimeMillis());
                        return;
                    }
                case 3:
                    new AppStateInvertThread(this, pkgName, isEnable).start();
                    if (isEnable) {
                        EventRecorder.getInstance(this.context).recordEvent(TrackingCodes.sleepChecked, pkgName, apkPath, System.currentTimeMillis());
                        return;
                    } else {
                        EventRecorder.getInstance(this.context).recordEvent(TrackingCodes.sleepUnchecked, pkgName, apkPath, System.currentTimeMillis());
                        return;
                    }
                default:
                    return;
            }
        } catch (Exception e) {
        }
    }
}
