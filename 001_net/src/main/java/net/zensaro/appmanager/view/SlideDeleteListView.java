/*
 * A ListView that catches horizontal drags at dispatch time and forwards them to the ListPopup row
 * under the finger. The down event picks the row and records the start point. Move events decide
 * once per gesture whether the drag is vertical, in which case the row is dropped, or horizontal,
 * in which case the list hands the gesture to the row. Up or cancel then settles a row that was
 * being slid.
 */
package net.zensaro.appmanager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A ListView whose rows are ListPopups. A drag that turns horizontal before it turns vertical is
 * handed to the row under the finger instead of scrolling or clicking.
 */
public class SlideDeleteListView extends ListView {
    private final int touchSlop;
    private ListPopup slideRow;
    private boolean sliding;
    private int downX;
    private int downY;
    private int lastX;

    public SlideDeleteListView(Context context) {
        this(context, null);
    }

    public SlideDeleteListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            int position = pointToPosition(x, y);
            View child = position == INVALID_POSITION ? null
                    : getChildAt(position - getFirstVisiblePosition());
            // If the touch lands between rows or on a row that is not a ListPopup, slideRow stays
            // null and the rest of the gesture reaches the list unchanged.
            slideRow = child instanceof ListPopup ? (ListPopup) child : null;
            sliding = false;
            downX = x;
            downY = y;
            lastX = x;
            break;
        case MotionEvent.ACTION_MOVE:
            if (slideRow == null) {
                break;
            }
            if (!sliding) {
                int dx = Math.abs(x - downX);
                int dy = Math.abs(y - downY);
                // Vertical wins ties. Once past the slop with dy 20 and dx 20, the row is dropped
                // and the list scrolls normally.
                if (dy > touchSlop && dy >= dx) {
                    slideRow = null;
                    break;
                }
                // Horizontal is chosen only when dx passes the slop and exceeds dy. For example,
                // slop 8, dx 12 and dy 5 starts a slide.
                if (dx <= touchSlop || dx <= dy) {
                    break;
                }
                sliding = true;
                // A cancel copy sent to the list ends any press, click or scroll it had started,
                // so the slide does not also fire a row click.
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
            }
            // lastX is not moved while the direction is undecided, so the first slide covers the
            // whole distance since the down event. Returning true keeps every sliding move away
            // from the list.
            slideRow.slideBy(x - lastX);
            lastX = x;
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (sliding) {
                sliding = false;
                // The up or cancel is consumed after settling, so the list, which was already
                // cancelled, receives nothing more.
                slideRow.settle();
                slideRow = null;
                return true;
            }
            slideRow = null;
            break;
        default:
            break;
        }
        return super.dispatchTouchEvent(event);
    }
}
