/*
 * Finds where app content starts vertically. It prefers the measured screen position of the
 * activity's content view and falls back to the system status bar dimension.
 */
package net.zensaro.appmanager.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.Window;

public class DensityUtils {

    /**
     * The distance in pixels from the top of the screen to the top of the content area: the
     * activity's content view when it is laid out, otherwise the status bar height.
     */
    public static int getContentTop(Context context) {
        if (context instanceof Activity) {
            View content = ((Activity) context).getWindow().findViewById(Window.ID_ANDROID_CONTENT);
            // A height of 0 means the view is not laid out yet, so its screen position would be
            // meaningless.
            if (content != null && content.getHeight() > 0) {
                int[] location = new int[2];
                content.getLocationOnScreen(location);
                return location[1];
            }
        }
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // An identifier of 0 means the system exposes no such dimension, so the top is taken as 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
