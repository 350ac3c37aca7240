/*
 * Finishes the fly-to-recycle animation for an uninstalled item. When the animation ends, it
 * removes the flying image from the activity's root layout and shows the uninstall result. For a
 * result code of 0 it then calls stopListeners on the app manager, so the list changes only after
 * the animation.
 */
package net.zensaro.appmanager.tab;

import android.app.Activity;
import android.view.animation.Animation;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import net.zensaro.appmanager.usage.AppListItem;
import net.zensaro.appmanager.utils.UiUtils;

class AnimationEndListener implements Animation.AnimationListener {

    final AppTabActivity activity;

    private final AppListItem item;

    private final ImageView imageView;

    /**
     * Raw WeakReference that is read with get() and cast on each use, while the strongly held
     * activity field is used only to reach rootLayout.
     */
    private final WeakReference activityRef;

    AnimationEndListener(AppTabActivity activity, ImageView imageView, WeakReference activityRef, AppListItem item) {
        this.activity = activity;
        this.imageView = imageView;
        this.activityRef = activityRef;
        this.item = item;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.rootLayout.removeView(imageView);

        // Runs for every result code, after the temporary image has left the layout.
        UiUtils.showUninstallResult(((AppTabActivity) activityRef.get()).appManager, (Activity) activityRef.get(), item);

        // Successes get their list refresh here instead of in AppTabHandler (case 257), so the
        // list changes only after the animation ends.
        if (item.resultCode == 0) {
            ((AppTabActivity) activityRef.get()).appManager.stopListeners();
        }
    }
}
