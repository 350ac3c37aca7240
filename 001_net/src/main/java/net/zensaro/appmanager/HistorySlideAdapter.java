/*
 * Adapter for the uninstalled-app history list. Each row is a ListPopup that can slide sideways.
 * Every row is wrapped once in a ListPopup with a SlideItemViewHolder and a SlideStateListener.
 * Each bind links the item to its popup, closes the popup and fills the record's label, uninstall
 * date and version. The install button opens the app's market page, and a tap on the row content
 * removes the history record.
 */
package net.zensaro.appmanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import net.zensaro.appmanager.utils.FormatUtil;
import net.zensaro.appmanager.view.ListPopup;

class HistorySlideAdapter extends BaseAdapter {
    final HistoryChildActivity activity;
    final Activity context;
    private final LayoutInflater inflater;
    List items = new ArrayList();

    public HistorySlideAdapter(HistoryChildActivity activity, Activity context, List items) {
        this.activity = activity;
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getView always returns a ListPopup, so a recycled convertView can be cast back to one.
        ListPopup popup = (ListPopup) convertView;
        SlideItemViewHolder holder;
        if (popup == null) {
            View view = this.inflater.inflate(R.layout.history_child_item, null);
            popup = new ListPopup(this.context);
            popup.setContentView(view);
            holder = new SlideItemViewHolder(this, popup);
            // The slide listener is attached once per popup, together with that popup's holder.
            popup.setOnSlideListener(new SlideStateListener(this, holder));
            popup.setTag(holder);
        } else {
            holder = (SlideItemViewHolder) popup.getTag();
        }
        ((HistoryItem) this.items.get(position)).slideView = popup;
        ((HistoryItem) this.items.get(position)).slideView.reset();
        // By this point the popup has been reset, so a recycled row that was open shows closed.
        // The icon is always the default drawable, since records carry no icon.
        holder.icon.setImageResource(R.drawable.ic_history_item_icon_default);
        holder.appName.setText(((HistoryItem) this.items.get(position)).record.label);
        holder.rightText.setText(FormatUtil.formatDate(((HistoryItem) this.items.get(position)).record.uninstallTime));
        holder.leftText.setText(this.activity.getString(R.string.app_detail_lable_history_version, ((HistoryItem) this.items.get(position)).record.version));
        // Both listeners are recreated on each bind to capture the current position.
        holder.installButton.setOnClickListener(new InstallClickListener(this, position));
        holder.contentHolder.setOnClickListener(new RemoveHistoryClickListener(this, position));
        return popup;
    }

    final void openMarket(Context context, String pkgName) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse("market://details?id=" + pkgName));
        context.startActivity(intent);
    }
}
