/*
 * Binds the rows of the uninstalled-app list. Each row shows an AppRecord's cached icon, version
 * text, uninstall date, label and checkbox. The adapter keeps its own copy of the records. It also
 * holds a selection list that the click listeners it attaches edit. When an icon is missing from
 * the activity's bitmap cache, IconLoadTask decodes it on the activity's loader thread and then
 * signals the UI handler, so the row can be redrawn from the cache.
 */
package net.zensaro.appmanager.ui.recycled;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvitro.appkiller.AppRecord;

import java.util.ArrayList;
import java.util.List;

import net.zensaro.appmanager.R;
import net.zensaro.appmanager.utils.FormatUtil;

class AppListAdapter extends BaseAdapter {

    /**
     * Records now checked, in click order. ItemCheckListener, RowClickListener and the activity's
     * restore, delete and skip paths all read and edit this same list.
     */
    final List selectedApps = new ArrayList();
    /**
     * The adapter's private copy of the records. Changes to the activity's list do not reach the
     * adapter until replaceApps is called.
     */
    private final List apps = new ArrayList();
    final UninstalledActivity activity;

    protected AppListAdapter(UninstalledActivity activity, List appinfos) {
        super();
        this.activity = activity;
        apps.clear();
        apps.addAll(appinfos);
    }

    /**
     * Swaps in a new snapshot of records and redraws the list; the selection list is left
     * unchanged.
     */
    protected void replaceApps(List newappinfos) {
        apps.clear();
        apps.addAll(newappinfos);
        notifyDataSetChanged();
    }

    public List getSelectedApps() {
        return selectedApps;
    }

    public int getCount() {
        return apps.size();
    }

    public Object getItem(int i) {
        return apps.get(i);
    }

    /**
     * The row position doubles as the id, so ids do not stay the same across replaceApps.
     */
    public long getItemId(int i) {
        return i;
    }

    public View getView(int i, View view, ViewGroup viewgroup) {
        AppRecord appRecord = (AppRecord) apps.get(i);
        ViewHolder viewHolder;
        // A null view means no recycled row is available. The holder caches the child views on the
        // row's tag, so later binds skip the lookups.
        if (view == null) {
            view = activity.inflater.inflate(R.layout.recycle_app_item, null);
            viewHolder = new ViewHolder(this);
            viewHolder.nameView = (TextView) view.findViewById(R.id.app_name);
            viewHolder.checkBox = (CheckBox) view.findViewById(R.id.cb_item_selected);
            viewHolder.icon = (ImageView) view.findViewById(R.id.icon);
            viewHolder.leftView = (TextView) view.findViewById(R.id.tv_left);
            viewHolder.rightView = (TextView) view.findViewById(R.id.tv_right);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        Bitmap bitmap = (Bitmap) activity.bitmapCache.get(appRecord.recordKey);
        if (bitmap != null) {
            viewHolder.icon.setImageBitmap(bitmap);
        } else {
            // Clears the recycled row's previous icon, so it does not show another app's image
            // while this one loads in the background.
            viewHolder.icon.setImageBitmap(null);
            activity.loaderHandler.post(new IconLoadTask(this, appRecord));
        }
        // Version text is shown only when versionName is non-empty and not the literal "null".
        if (!TextUtils.isEmpty(appRecord.versionName) && !"null".equals(appRecord.versionName.trim())) {
            viewHolder.leftView.setText(activity.getString(R.string.app_detail_lable_history_version, appRecord.versionName));
        } else {
            viewHolder.leftView.setText("");
        }
        viewHolder.rightView.setText(FormatUtil.formatDate(appRecord.uninstallDate));
        viewHolder.nameView.setText(appRecord.label);
        viewHolder.checkBox.setChecked(appRecord.selected);
        // The listeners are rebuilt on every bind because a recycled row may now show a different
        // record.
        viewHolder.checkBox.setOnClickListener(new ItemCheckListener(this, appRecord));
        view.setOnClickListener(new RowClickListener(this, appRecord));
        return view;
    }


}
