/*
 * Handles clicks on the add-image cell of an image grid, either signalling the grid adapter's
 * handler or showing a toast that the image list is full.
 */
package net.zensaro.appmanager;

import android.view.View;
import android.widget.Toast;

class AddImageClickListener implements View.OnClickListener {
    final ImageGridAdapter owner;

    AddImageClickListener(ImageGridAdapter adapter) {
        this.owner = adapter;
    }

    @Override
    public void onClick(View v) {
        // Three or fewer items send message 2 to the adapter's handler. Four or more show the
        // "full" toast and send nothing.
        if (this.owner.items.size() <= 3) {
            this.owner.handler.sendEmptyMessage(2);
            return;
        }
        Toast.makeText(this.owner.context, R.string.app_detail_label_feedback_image_full, Toast.LENGTH_SHORT).show();
    }
}
