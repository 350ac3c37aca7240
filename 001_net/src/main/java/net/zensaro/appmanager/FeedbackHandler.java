/*
 * Runs FeedbackActivity's UI steps in response to message codes: it opens the gallery or camera,
 * refreshes the image grid, and shows or closes the wait dialog. After a send, it resets the form
 * on success, or asks for a grid refresh on failure, and shows a toast in both cases. Only codes
 * 5, 10 and 11 have named constants; the others are plain numbers. Cases that close the dialog
 * read activity.dialog, which code 6 sets.
 */
package net.zensaro.appmanager;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import net.zensaro.appmanager.utils.UiUtils;

class FeedbackHandler extends Handler {
    static final int NOTIFY_IMAGE_ADAPTER = 5;
    static final int ADD_IMAGE_FAILED = 10;
    static final int ADD_IMAGE_EXIST = 11;
    final FeedbackActivity activity;

    FeedbackHandler(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override // android.os.Handler
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 2:
                this.activity.pickImageFromGallery();
                return;
            case 3:
                this.activity.captureImage();
                return;
            case 4:
            // Codes 4 and 5 fall through to the same grid refresh.
            case NOTIFY_IMAGE_ADAPTER:
                this.activity.notifyImageAdapter();
                return;
            case 6:
                this.activity.dialog = UiUtils.showWaitDialog(this.activity, R.string.root_dialog_title, R.string.app_detail_label_feedback_send_dialog);
                return;
            case 7:
                // The null and isShowing check lets this run when no dialog was opened or it is
                // already closed.
                if (this.activity.dialog != null && this.activity.dialog.isShowing()) {
                    this.activity.dialog.dismiss();
                    return;
                }
                return;
            case 8:
                // The form is reset and the toast shown before the dialog closes; all three run
                // even if no dialog is showing.
                this.activity.resetForm();
                Toast.makeText(this.activity, R.string.app_detail_label_feedback_send_success, Toast.LENGTH_SHORT).show();
                if (this.activity.dialog != null && this.activity.dialog.isShowing()) {
                    this.activity.dialog.dismiss();
                    return;
                }
                return;
            case 9:
                // Posts code 4 to activity.handler; the message is queued, so the grid refresh it
                // triggers in this handler runs after this case returns.
                this.activity.handler.sendEmptyMessage(4);
                Toast.makeText(this.activity, R.string.app_detail_label_feedback_send_failed, Toast.LENGTH_SHORT).show();
                if (this.activity.dialog != null && this.activity.dialog.isShowing()) {
                    this.activity.dialog.dismiss();
                    return;
                }
                return;
            case ADD_IMAGE_FAILED:
                Toast.makeText(this.activity, R.string.app_detail_label_feedback_image_error, Toast.LENGTH_SHORT).show();
                return;
            case ADD_IMAGE_EXIST:
                Toast.makeText(this.activity, R.string.app_detail_label_feedback_send_image_exist, Toast.LENGTH_SHORT).show();
                return;
            default:
                return;
        }
    }
}
