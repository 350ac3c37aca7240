/*
 * Callback through which a sliding row reports that it has settled open (2) or closed (0).
 */
package net.zensaro.appmanager.view;

import android.view.View;

/**
 * Told when a ListPopup row settles: status 0 closed, 2 open.
 */
public interface OnItemActionListener {

    void onItemAction(View view, int status);
}
