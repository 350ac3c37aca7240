/*
 * On message 1, shows msg.obj as a long toast through the application context; msg.obj must be a
 * String or the cast throws.
 */
package net.zensaro.appmanager;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class ToastHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1: {
            String text = (String) msg.obj;
            Toast.makeText(LockApplication.appContext, text, Toast.LENGTH_LONG).show();
        }
            break;
        default:
            break;
        }
    }
}
