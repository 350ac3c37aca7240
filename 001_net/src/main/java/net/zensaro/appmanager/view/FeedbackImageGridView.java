/*
 * A GridView that measures itself to the full height of all its rows, rather than to a height
 * limited by its parent.
 */
package net.zensaro.appmanager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Grid of the feedback images that takes the full height of its rows, so it sits inside the
 * scrolling feedback form without a scroll of its own.
 */
public class FeedbackImageGridView extends GridView {

    public FeedbackImageGridView(Context context) {
        super(context);
    }

    public FeedbackImageGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST spec with a very large size lets GridView measure every row and report their
        // sum as its height. Shifting MAX_VALUE right by two keeps the size out of the top two
        // bits, which a MeasureSpec uses for the mode.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
