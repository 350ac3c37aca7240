/*
 * Removes one image from the feedback screen. It deletes the file, drops the entry from both
 * static path lists and then asks the grid adapter to redraw through message 4.
 */
package net.zensaro.appmanager;

import android.view.View;

import java.io.File;

class DeleteImageClickListener implements View.OnClickListener {
    /**
     * The index is fixed when the listener is created, so it refers to the position the image had
     * at bind time.
     */
    private final int index;
    final ImageGridAdapter owner;

    DeleteImageClickListener(ImageGridAdapter adapter, int index) {
        this.owner = adapter;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        File file = new File((String) FeedbackActivity.imagePaths.get(this.index));
        if (file.exists()) {
            file.delete();
        }
        // The same index is removed from selectedPaths and imagePaths so the two lists stay
        // aligned.
        FeedbackActivity.selectedPaths.remove(this.index);
        FeedbackActivity.imagePaths.remove(this.index);
        // The hint is shown again once one path or none remains. For example, three paths become
        // two, and then the next delete leaves one.
        if (FeedbackActivity.imagePaths.size() <= 1) {
            FeedbackActivity.imageHint.setVisibility(View.VISIBLE);
        }
        this.owner.handler.sendEmptyMessage(4);
    }
}
