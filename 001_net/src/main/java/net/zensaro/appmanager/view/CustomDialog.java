/*
 * Builds a dialog with no window title from the custom_dialog layout and keeps handles to its
 * title, content, progress view, button bar and two buttons. Callers set texts and click listeners
 * after construction. setState decides which of the progress view, button bar and cancel button
 * are visible, and the constructor starts it at 2.
 */
package net.zensaro.appmanager.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import net.zensaro.appmanager.R;

/**
 * Dialog with a title, a content text and a state: 1 shows the submit button only, 2 shows submit
 * and cancel (the default), 3 is a wait dialog with a progress view and no buttons. The buttons
 * run the listeners they are given and do not dismiss the dialog themselves.
 */
public class CustomDialog extends Dialog {
    private final TextView titleView;
    private final TextView contentView;
    private final View progressView;
    private final View buttonBar;
    private final Button submitButton;
    private final Button cancelButton;

    public CustomDialog(Context context) {
        super(context);
        // The window feature has to be requested before setContentView, or the platform throws;
        // the layout's own title view then stands in for the system title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog);
        titleView = (TextView) findViewById(R.id.dialog_title);
        contentView = (TextView) findViewById(R.id.dialog_content);
        progressView = findViewById(R.id.dialog_progress);
        buttonBar = findViewById(R.id.dialog_buttons);
        submitButton = (Button) findViewById(R.id.dialog_submit);
        cancelButton = (Button) findViewById(R.id.dialog_cancel);
        // All view handles are assigned before this call, because setState reads three of them.
        setState(2);
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    /**
     * Routes a title resource into the layout's title view. That view is the only title shown,
     * because the window was created without one.
     */
    @Override
    public void setTitle(int titleId) {
        titleView.setText(titleId);
    }

    public void setContentText(String content) {
        contentView.setText(content);
    }

    public void setContentRes(int contentId) {
        contentView.setText(contentId);
    }

    /**
     * Any value other than 1, 2 or 3 behaves like 1. For example, 3 shows the progress view and
     * hides the whole bar, 1 keeps the bar but hides cancel, and 2 shows both buttons.
     */
    public void setState(int state) {
        progressView.setVisibility(state == 3 ? View.VISIBLE : View.GONE);
        buttonBar.setVisibility(state == 3 ? View.GONE : View.VISIBLE);
        cancelButton.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
    }

    public void setSubmitListener(View.OnClickListener listener) {
        submitButton.setOnClickListener(listener);
    }

    public void setCancelListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

    /**
     * Each label-and-listener overload replaces the button's text and listener. It does not change
     * visibility, which setState controls.
     */
    public void setSubmitButton(View.OnClickListener listener, int labelId) {
        submitButton.setText(labelId);
        submitButton.setOnClickListener(listener);
    }

    public void setSubmitButton(View.OnClickListener listener, String label) {
        submitButton.setText(label);
        submitButton.setOnClickListener(listener);
    }

    public void setCancelButton(View.OnClickListener listener, int labelId) {
        cancelButton.setText(labelId);
        cancelButton.setOnClickListener(listener);
    }

    public void setCancelButton(View.OnClickListener listener, String label) {
        cancelButton.setText(label);
        cancelButton.setOnClickListener(listener);
    }
}
