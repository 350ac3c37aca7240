/*
 * Listens to the overlay's closing animation and acts only when it ends, taking the owner's
 * container out of the owner's window manager.
 */
package com.app.green;

import android.view.animation.Animation;

/**
 * Takes the overlay out of the window when its closing animation ends; show adds it again.
 */
class CloseAnimationListener implements Animation.AnimationListener {
    final GreenOverlayDialog owner;

    CloseAnimationListener(GreenOverlayDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The added flag guards removeView: clearing it after the first removal turns any later
        // end callback into a no-op.
        if (owner.added) {
            owner.windowManager.removeView(owner.container);
            owner.added = false;
        }
    }
}
