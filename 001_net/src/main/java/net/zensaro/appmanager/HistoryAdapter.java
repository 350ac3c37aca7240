/*
 * Fills the history overview list with one row per IconBatch, each showing a type label, a count
 * badge and up to four app icons. Each row is inflated once, and its child views are cached in a
 * HistoryViewHolder set as the view's tag, so recycled rows skip the findViewById lookups. The
 * row's position alone picks the type label, so the items must be ordered green, disabled,
 * uninstalled, backed up. For batches of zero to four icons, each bind sets all three layouts'
 * visibility and clears unused icon slots.
 */
package net.zensaro.appmanager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.sysinfo.appinfo.IconBatch;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the history overview. Each item is an IconBatch.
 */
@SuppressWarnings("rawtypes")
class HistoryAdapter extends BaseAdapter {
    
    final HistoryMainActivity activity;
    
    private LayoutInflater inflater;
    private Context context;
    
    /**
     * Starts as an empty list, but the constructor replaces it with the caller's list by
     * reference, so the caller's later changes show on the next bind.
     */
    @SuppressWarnings("unchecked")
    private List items = new ArrayList();
    
        /**
     * Constructor.
     * 
     * @param context The Context.
     * @param items The items for this adapter.
     */
    
    public HistoryAdapter(HistoryMainActivity activity, Context context, List items) {
        super();
        this.activity = activity;
        this.items = items;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }
    
    
    
    public int getCount() {
        return items.size();
    }
    
    public Object getItem(int position) {
        return items.get(position);
    }
    
    public long getItemId(int position) {
        // The position doubles as the id, since rows carry no stable key.
        return position;
    }
    
    public View getView(final int position, View convertView, ViewGroup parent) {
        HistoryViewHolder holder;
        if (convertView == null) {
            // Inflated with a null parent, so the layout root's own layout params are not applied.
            convertView = inflater.inflate(R.layout.history_main_item, null);
            holder = new HistoryViewHolder(this);
            holder.iconSingle = (ImageView) convertView
                    .findViewById(R.id.iv_history_single);
            holder.icon1 = (ImageView) convertView
                    .findViewById(R.id.iv_history_icon1);
            holder.icon2 = (ImageView) convertView
                    .findViewById(R.id.iv_history_icon2);
            holder.icon3 = (ImageView) convertView
                    .findViewById(R.id.iv_history_icon3);
            holder.icon4 = (ImageView) convertView
                    .findViewById(R.id.iv_history_icon4);
            
            holder.emptyLayout = (RelativeLayout) convertView.findViewById(R.id.rl_count_empty);
            holder.singleLayout = (RelativeLayout) convertView.findViewById(R.id.rl_count_single);
            holder.multiLayout  = (LinearLayout) convertView.findViewById(R.id.ll_count_multi);
            
            holder.typeText = (TextView) convertView.findViewById(R.id.tv_history_type);
            holder.countText = (TextView) convertView.findViewById(R.id.tv_history_count);
            // The holder is stored as the view's tag; the else branch relies on every recycled
            // view having been made here.
            convertView.setTag(holder);
        } else {
            holder = (HistoryViewHolder) convertView.getTag();
        }
        
        // Type label by position: 0 green, 1 disabled, 2 uninstalled, 3 backed up; a higher
        // position keeps whatever text the recycled row had.
        switch (position) {
        case 0:
            holder.typeText.setText(R.string.app_detail_lable_history_type_green);
            break;
        case 1:
            holder.typeText.setText(R.string.app_detail_lable_history_type_disabled);
            break;
        case 2:
            holder.typeText.setText(R.string.app_detail_lable_history_type_uninstalled);
            break;
        case 3:
            holder.typeText.setText(R.string.app_detail_lable_history_type_backuped);
            break;
        default:
            break;
        }
        
        // The count becomes text through string concatenation, so a count of 5 shows as "5".
        holder.countText.setText(""+(((IconBatch) items.get(position)).count));
        // A positive count sets the blue background; any other count gets the plain one back.
        if(((IconBatch) items.get(position)).count > 0) {
            holder.countText.setBackgroundColor(context.getResources().getColor(R.color.item_count_bg_blue));
        } else {
            holder.countText.setBackgroundResource(R.color.count_bg);
        }
        
        // Layout by icon count: 0 shows the empty layout, 1 the single icon, and 2 to 4 the
        // four-slot grid with spare slots cleared. A batch of more than four icons changes
        // nothing, so the row keeps its previous layout.
        switch (((IconBatch) items.get(position)).icons.size()) {
        case 0:
            holder.emptyLayout.setVisibility(View.VISIBLE);
            holder.singleLayout.setVisibility(View.GONE);
            holder.multiLayout.setVisibility(View.GONE);
            break;
        case 1:
            holder.emptyLayout.setVisibility(View.GONE);
            holder.singleLayout.setVisibility(View.VISIBLE);
            holder.multiLayout.setVisibility(View.GONE);
            
            holder.iconSingle.setImageDrawable((Drawable) ((IconBatch) items.get(position)).icons.get(0));
            
            break;
        case 2:
            holder.emptyLayout.setVisibility(View.GONE);
            holder.singleLayout.setVisibility(View.GONE);
            holder.multiLayout.setVisibility(View.VISIBLE);
            
            holder.icon1.setImageDrawable((Drawable) ((IconBatch) items.get(position)).icons.get(0));
            holder.icon2.setImageDrawable((Drawable) ((IconBatch) items.get(position)).icons.get(1));
            // Slots 3 and 4 are cleared so that a recycled row which showed more icons does not
            // keep them.
            holder.icon3.setImageDrawable(null);
            holder.icon4.setImageDrawable(null);
            
            break;
        case 3:
            holder.emptyLayout.setVisibility(View.GONE);
            holder.singleLayout.setVisibility(View.GONE);
            holder.multiLayout.setVisibility(View.VISIBLE);
            
            holder.icon1.setImageDrawable((Drawable) ((IconBatch) items.get(position)).icons.get(0));
            holder.icon2.setImageDrawable((Drawable) ((IconBatch) items.get(position)).icons.get(1));
            holder.icon3.setImageDrawable((Drawable) ((IconBatch) items.get(position)).icons.get(2));
            holder.icon4.setImageDrawable(null);
            
            break;
        case 4:
            holder.emptyLayout.setVisibility(View.GONE);
            holder.singleLayout.setVisibility(View.GONE);
            holder.multiLayout.setVisibility(View.VISIBLE);
            holder.icon1.setImageDrawable((Drawable) ((IconBatch) items.get(position)).icons.get(0));
            holder.icon2.setImageDrawable((Drawable) ((IconBatch) items.get(position)).icons.get(1));
            holder.icon3.setImageDrawable((Drawable) ((IconBatch) items.get(position)).icons.get(2));
            holder.icon4.setImageDrawable((Drawable) ((IconBatch) items.get(position)).icons.get(3));
            
            break;
        default:
            break;
        }
        
        return convertView;
    }
    
    
    
}
