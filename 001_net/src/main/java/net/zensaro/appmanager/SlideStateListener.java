/*
 * Reacts to a slide row's state change by closing any other open row, remembering the open row and
 * showing or hiding its install button.
 */
package net.zensaro.appmanager;

import android.view.View;

import net.zensaro.appmanager.view.ListPopup;
import net.zensaro.appmanager.view.OnItemActionListener;

class SlideStateListener implements OnItemActionListener {
    final HistorySlideAdapter adapter;
    private final SlideItemViewHolder holder;

    SlideStateListener(HistorySlideAdapter adapter, SlideItemViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onItemAction(View view, int status) {
        // Only one item may stay slid open at a time
        if (!(this.adapter.activity.popup == null || this.adapter.activity.popup == view)) {
            this.adapter.activity.popup.reset();
        }
        // With status 2 this popup becomes the activity's open one and its install button is
        // hidden. With status 0 the button shows again. Any other status does only the reset step
        // above.
        if (status == 2) {
            this.adapter.activity.popup = (ListPopup) view;
            this.holder.installButton.setVisibility(View.GONE);
        }
        if (status == 0) {
            this.holder.installButton.setVisibility(View.VISIBLE);
        }
    }
}
