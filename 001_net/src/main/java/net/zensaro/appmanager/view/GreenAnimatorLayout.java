/*
 * A FrameLayout that draws a growing, fading circle behind its children each time playAnimation
 * runs. A ValueAnimator moves progress from 0 to 1 over DURATION. Each update stores the value and
 * invalidates, and onDraw paints the circle only while progress is below 1.
 */
package net.zensaro.appmanager.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import net.zensaro.appmanager.StyleableIds;

/**
 * Frame around a button that plays a circle in srccolor growing from its centre out to radius
 * and fading, behind its children.
 */
public class GreenAnimatorLayout extends FrameLayout implements ValueAnimator.AnimatorUpdateListener {
    private static final long DURATION = 800;

    private final int radius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    /**
     * Starts at 1 so nothing is drawn before the first animation. The animator leaves it at 1 when
     * a run ends.
     */
    private float progress = 1f;

    public GreenAnimatorLayout(Context context) {
        this(context, null);
    }

    public GreenAnimatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.GreenAnimatorLayout);
        radius = a.getDimensionPixelSize(StyleableIds.GreenAnimatorLayout_radius, 0);
        // srccolor falls back to an opaque green when the attribute is missing. radius falls back
        // to 0, which onDraw reads as half the larger side.
        paint.setColor(a.getColor(StyleableIds.GreenAnimatorLayout_srccolor, 0xFF4CAF50));
        a.recycle();
        animator.setDuration(DURATION);
        animator.addUpdateListener(this);
        // A FrameLayout skips onDraw by default; without this call the circle would never be
        // painted.
        setWillNotDraw(false);
    }

    /**
     * Plays the animation once from its start.
     */
    public void playAnimation() {
        // Cancelling first makes a repeated call start the circle again from progress 0.
        animator.cancel();
        animator.start();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        progress = (Float) animation.getAnimatedValue();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progress < 1f) {
            int maxRadius = radius > 0 ? radius : Math.max(getWidth(), getHeight()) / 2;
            int alpha = paint.getAlpha();
            // The shared paint's alpha is scaled by the remaining progress and then restored, so
            // the base colour survives. For example, base alpha 255 at progress 0.4 draws with
            // alpha 153 and at 0.4 of the maximum radius.
            paint.setAlpha((int) (alpha * (1f - progress)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * progress, paint);
            paint.setAlpha(alpha);
        }
    }
}
