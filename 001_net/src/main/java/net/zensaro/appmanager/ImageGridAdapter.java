/*
 * Fills the feedback image grid from a list of String entries. The "addImage" entry becomes an add
 * tile with an AddImageClickListener. Every other entry is treated as an image path: its sampled
 * bitmap becomes the tile background, and a delete icon is bound to its position. The context and
 * handler are held in package-visible fields; the listeners receive this adapter.
 */
package net.zensaro.appmanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import net.zensaro.appmanager.utils.BitmapUtils;

public class ImageGridAdapter extends BaseAdapter {
    Context context;
    Handler handler;
    /**
     * Every element is cast to String in getView, so any other type throws ClassCastException.
     */
    ArrayList items;
    private LayoutInflater inflater;

    public ImageGridAdapter(Context context, Handler handler, ArrayList items) {
        this.items = items;
        this.context = context;
        this.handler = handler;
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
        ImageViewHolder holder;
        Bitmap bm;
        // Holder pattern: views are inflated and looked up once, then taken back from the tag when
        // the view is recycled.
        if (convertView == null) {
            holder = new ImageViewHolder(this);
            convertView = this.inflater.inflate(R.layout.feedback_item_image, null);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.iv_image);
            holder.deleteIcon = (ImageView) convertView.findViewById(R.id.iv_delete);
            convertView.setTag(holder);
        } else {
            holder = (ImageViewHolder) convertView.getTag();
        }
        String imagePath = (String) this.items.get(position);
        // "addImage".equals(...) is false for a null entry, so a null goes to the image branch and
        // reaches loadSampledBitmap.
        if ("addImage".equals(imagePath)) {
            // The add tile hides the delete icon, so a recycled image tile does not keep a delete
            // control.
            holder.deleteIcon.setVisibility(View.GONE);
            holder.thumbnail.setBackgroundResource(R.drawable.ic_feedback_image_add);
            holder.thumbnail.setOnClickListener(new AddImageClickListener(this));
        } else {
            try {
                // Any decoding failure is caught and leaves bm null, which is then passed on to
                // toDrawable.
                bm = BitmapUtils.loadSampledBitmap(imagePath);
            } catch (Exception e) {
                bm = null;
            }
            holder.thumbnail.setBackgroundDrawable(BitmapUtils.toDrawable(bm));
            // A recycled add tile must not keep its add listener.
            holder.thumbnail.setOnClickListener(null);
            holder.deleteIcon.setVisibility(View.VISIBLE);
            // The position is captured on each bind, so a recycled view deletes the entry it now
            // shows.
            holder.deleteIcon.setOnClickListener(new DeleteImageClickListener(this, position));
        }
        return convertView;
    }
}
