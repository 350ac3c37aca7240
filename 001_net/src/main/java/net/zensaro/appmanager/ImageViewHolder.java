/*
 * Caches the thumbnail and delete icon views of one image grid cell.
 */
package net.zensaro.appmanager;

import android.widget.ImageView;

public class ImageViewHolder {
    ImageView deleteIcon;
    ImageView thumbnail;
    final ImageGridAdapter owner;

    public ImageViewHolder(ImageGridAdapter imageGridAdapter) {
        this.owner = imageGridAdapter;
    }
}
