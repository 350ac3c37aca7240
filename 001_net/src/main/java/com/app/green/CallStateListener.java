/*
 * Dismisses its GreenOverlayDialog as not confirmed when the phone starts ringing and ignores
 * other call states; show registers it and dismiss unregisters it.
 */
package com.app.green;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

class CallStateListener extends PhoneStateListener {
    final GreenOverlayDialog owner;

    CallStateListener(GreenOverlayDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                owner.dismiss(false);
                break;
        }
    }
}
