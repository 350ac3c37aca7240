/*
 * Dismisses its GreenOverlayDialog as not confirmed when a GREEN_UI_ACTION_DISMISS local broadcast
 * arrives; any other action is ignored.
 */
package com.app.green;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DismissReceiver extends BroadcastReceiver {
    final GreenOverlayDialog owner;

    DismissReceiver(GreenOverlayDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("GREEN_UI_ACTION_DISMISS".equals(intent.getAction())) {
            owner.dismiss(false);
        }
    }
}
