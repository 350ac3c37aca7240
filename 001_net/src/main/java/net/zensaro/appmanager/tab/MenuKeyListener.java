/*
 * Lets the menu key close the menu popup.
 */
package net.zensaro.appmanager.tab;

import android.view.KeyEvent;
import android.view.View;

class MenuKeyListener implements View.OnKeyListener {

    final AppTabActivity activity;

    MenuKeyListener(AppTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down of MENU while the popup is showing is consumed; the key-up and every
        // other key return false.
        if (keyCode == KeyEvent.KEYCODE_MENU
                && this.activity.menuPopup.isShowing()
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            this.activity.menuPopup.dismiss();
            return true;
        }
        return false;
    }
}
