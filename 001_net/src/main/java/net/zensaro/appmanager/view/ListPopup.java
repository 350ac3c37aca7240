/*
 * A row that holds one content child at full width and a holder view laid out just past its right
 * edge. It reveals the holder by scrolling its own content horizontally. SlideDeleteListView calls
 * slideBy during a drag and settle on release. settle starts a Scroller animation that
 * computeScroll advances frame by frame. The state changes only through setState, which notifies
 * the listener once per real change.
 */
package net.zensaro.appmanager.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import net.zensaro.appmanager.R;

/**
 * A list row whose content slides left to reveal the area with id holder at its right edge.
 * SlideDeleteListView feeds it horizontal drags; on release it settles open or closed and tells
 * its listener (0 closed, 2 open) when the state changes.
 */
public class ListPopup extends ViewGroup {
    static final int STATE_CLOSED = 0;
    static final int STATE_OPEN = 2;
    private static final int SETTLE_DURATION = 200;

    private final Scroller scroller;
    private final View holder;
    private View contentView;
    private OnItemActionListener listener;
    private int state = STATE_CLOSED;

    public ListPopup(Context context) {
        super(context);
        scroller = new Scroller(context);
        LayoutInflater.from(context).inflate(R.layout.list_popup, this);
        holder = findViewById(R.id.holder);
    }

    public void setContentView(View view) {
        if (contentView != null) {
            removeView(contentView);
        }
        contentView = view;
        // Index 0 puts the content ahead of the holder that the constructor inflated.
        addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnSlideListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Closes the row at once.
     */
    public void reset() {
        scroller.abortAnimation();
        // Aborting the scroller and jumping to 0 stops a half-finished settle from moving the row
        // again. The listener hears STATE_CLOSED only if the row was not already closed.
        scrollTo(0, 0);
        setState(STATE_CLOSED);
    }

    /**
     * Moves the content by dx pixels (negative opens), within the holder's width.
     */
    void slideBy(int dx) {
        // The scroll moves opposite to the drag and stays between 0 and the holder width. For
        // example, with a holder 200 wide at scroll 150, a drag of -80 gives 230, which is clamped
        // to 200. A positive drag past the start stops at 0.
        int x = Math.max(0, Math.min(holder.getWidth(), getScrollX() - dx));
        scrollTo(x, 0);
    }

    /**
     * Ends a drag: more than half of the holder shown opens the row, less closes it.
     */
    void settle() {
        // Opening needs a scroll strictly above half the holder. With a holder 200 wide, scroll
        // 101 settles open at 200 and scroll 100 settles closed at 0.
        int target = getScrollX() * 2 > holder.getWidth() ? holder.getWidth() : 0;
        scroller.startScroll(getScrollX(), 0, target - getScrollX(), 0, SETTLE_DURATION);
        invalidate();
        // The state and the listener are updated when the settle animation starts, not when it
        // ends.
        setState(target == 0 ? STATE_CLOSED : STATE_OPEN);
    }

    private void setState(int newState) {
        if (state != newState) {
            state = newState;
            if (listener != null) {
                listener.onItemAction(this, newState);
            }
        }
    }

    @Override
    public void computeScroll() {
        // While the settle animation runs, each frame moves to the scroller's current x and posts
        // another frame, until the scroller reports it has finished.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The row always takes the full width it is given and the content's height; with no
        // content its height is 0.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        if (contentView != null) {
            contentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    getChildMeasureSpec(heightMeasureSpec, 0, LayoutParams.WRAP_CONTENT));
            height = contentView.getMeasuredHeight();
        }
        // The holder gets the width its layout params ask for, limited by the row's spec, and
        // exactly the content's height so it fills the revealed strip.
        holder.measure(getChildMeasureSpec(widthMeasureSpec, 0, holder.getLayoutParams().width),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        if (contentView != null) {
            contentView.layout(0, 0, width, contentView.getMeasuredHeight());
        }
        // The holder starts at x equal to the row width, outside the row's bounds. It comes into
        // view only as the scroll position grows.
        holder.layout(width, 0, width + holder.getMeasuredWidth(), holder.getMeasuredHeight());
    }
}
