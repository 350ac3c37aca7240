/*
 * Shows a small confirmation panel as a system alert window over other apps and passes the user's
 * answer to an ActionCallback. The constructor inflates the views once; callers set texts, data
 * and checkbox visibility through the chaining setters and then call show(mode). show starts a
 * ReadyDelayThread, listens for ringing, attaches or updates the window and plays the opening
 * animation. The buttons, a second back press, home, ringing and the dismiss broadcast all go
 * through dismiss, which reports mode, data, ok and the checkbox choice before reset clears them.
 */
package com.app.green;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.config.FeatureConfig;
import com.controls.button.ZzyBtn1;
import com.controls.checkbox.ZzyCheckBox1;

import net.zensaro.appmanager.R;
import net.zensaro.appmanager.utils.ResourceTextUtils;

public class GreenOverlayDialog implements View.OnClickListener, OnKeyListener {

    private Context context = null;
    /**
     * Passed back to the callback as given to show, then reset to 0.
     */
    private int mode = 0;
    WindowManager windowManager = null;
    private LayoutParams layoutParams = null;

    /**
     * Whether the container is attached to the window manager; show uses it to pick
     * updateViewLayout over addView, since adding an already attached view throws.
     */
    boolean added = false;

    private ActionCallback listener = null;
    private Object data = null;

    FrameLayout container;
    private View rootView;
    private ZzyBtn1 okButton;
    private ZzyBtn1 cancelButton;
    private ZzyCheckBox1 checkBox;
    private TextView titleView;
    private TextView contentView;
    /**
     * Set by the first back key release so the next one dismisses; cleared by startTimeout and
     * reset.
     */
    boolean waitingBack = false;

    private TelephonyManager telephony;
    private PhoneStateListener phoneListener;

    private LocalBroadcastManager localBroadcast;
    private final BroadcastReceiver dismissReceiver = new DismissReceiver(this);

    public GreenOverlayDialog(Context ctx, ActionCallback listener) {
        this.listener = listener;
        // Keeps the application context, so no caller activity is referenced; this is also why
        // GreenEmptyActivity is started with FLAG_ACTIVITY_NEW_TASK.
        context = ctx.getApplicationContext();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        initViews();
    }

    public void show(int mode) {
        this.mode = mode;
        startTimeout();

        // Failing to reach telephony is ignored; the panel still shows, just without the ringing
        // dismiss.
        try {
            telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephony != null) {
                phoneListener = new CallStateListener(this);
                telephony.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        } catch (Exception e) {
        }

        if (FeatureConfig.greenUiEnabled) {
            Intent ni = new Intent(context, GreenEmptyActivity.class);
            context.startActivity(ni.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }

        if (added) {
            windowManager.updateViewLayout(container, layoutParams);
        } else {
            windowManager.addView(container, layoutParams);
            added = true;
        }

        playAnimation(true);
    }

    /**
     * ok is true only from the OK button. The steps run in this order: finish broadcast, stop
     * listening for calls, closing animation if attached, callback, then reset, so the callback
     * still sees this show's mode, data and checkbox.
     */
    public void dismiss(boolean ok) {
        if (FeatureConfig.greenUiEnabled) {
            localBroadcast.sendBroadcast(new Intent("GREEN_SVR_ACTION_FINISH"));
        }

        if (phoneListener != null && telephony != null) {
            try {
                telephony.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
            } catch (Exception e) {
            }
        }

        if (added) {
            playAnimation(false);
        }

        if (listener != null) {
            // A hidden checkbox always yields false, whatever its checked state.
            boolean saveIt = (checkBox != null && checkBox.getVisibility() == View.VISIBLE && checkBox
                    .isChecked());
            listener.onAction(mode, data, ok, saveIt);
        }
        reset();
    }

    /**
     * The receiver was registered once in initViews, so call this when the dialog is no longer
     * used, not after each dismiss; without the feature there is nothing to unregister.
     */
    public void unregisterReceiver() {
        if (FeatureConfig.greenUiEnabled) {
            localBroadcast.unregisterReceiver(dismissReceiver);
        }
    }

    /**
     * The text setters return this for chaining and pass each string through
     * ResourceTextUtils.format; texts stay in place across shows, since reset does not clear them.
     */
    public GreenOverlayDialog setOkText(int msgId) {
        okButton.setText(ResourceTextUtils.format(context.getResources().getString(msgId)));

        return this;
    }

    public GreenOverlayDialog setCancelText(int msgId) {
        cancelButton.setText(ResourceTextUtils.format(context.getResources().getString(msgId)));

        return this;
    }

    public GreenOverlayDialog setCheckBoxVisible(boolean visible) {
        checkBox.setVisibility(visible ? View.VISIBLE : View.GONE);

        return this;
    }

    public GreenOverlayDialog setTitle(int msgId) {
        titleView.setText(ResourceTextUtils.format(context.getResources().getString(msgId)));

        return this;
    }

    public GreenOverlayDialog setContent(CharSequence msg) {
        contentView.setText(ResourceTextUtils.format(msg.toString()));

        return this;
    }

    public GreenOverlayDialog setData(Object data) {
        this.data = data;

        return this;
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent and wrapped in container below, which is the view handed to
        // the window manager.
        rootView = inflater.inflate(R.layout.green_svr_widget, null);
        rootView.setOnKeyListener(this);
        // Focusable in touch mode so the root view can receive the back key through onKey.
        rootView.setFocusableInTouchMode(true);

        okButton = (ZzyBtn1) rootView.findViewById(R.id.green_svr_widget_btn_ok);
        okButton.setOnClickListener(this);
        okButton.setBackgroundResource(R.drawable.custmor_btn_submit_selector);
        okButton.setTextColor(Color.WHITE);
        cancelButton = (ZzyBtn1) rootView.findViewById(R.id.green_svr_widget_btn_cancel);
        cancelButton.setOnClickListener(this);
        cancelButton.setBackgroundResource(R.drawable.custmor_btn_cancle_selector);
        cancelButton.setTextColor(Color.BLACK);
        checkBox = ((ZzyCheckBox1) rootView.findViewById(R.id.green_svr_widget_checked));
        checkBox.setOnClickListener(this);
        titleView = (TextView) rootView.findViewById(R.id.green_svr_widget_title);
        contentView = (TextView) rootView.findViewById(R.id.green_svr_widget_content);

        // TYPE_SYSTEM_ALERT puts the wrap-content panel above other apps; FLAG_DIM_BEHIND with a
        // dimAmount of 0 leaves what is behind undimmed.
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                LayoutParams.TYPE_SYSTEM_ALERT, LayoutParams.FLAG_DIM_BEHIND
                        | LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
        layoutParams.dimAmount = 0.0f;
        layoutParams.gravity = Gravity.CENTER;

        // Registered once per instance here, paired with unregisterReceiver.
        if (FeatureConfig.greenUiEnabled) {
            localBroadcast = LocalBroadcastManager.getInstance(context);
            localBroadcast.registerReceiver(dismissReceiver, new IntentFilter("GREEN_UI_ACTION_DISMISS"));
        }

        container = new FrameLayout(context);
        container.addView(rootView);
    }

    /**
     * Only per-show state is cleared; added, texts and checkbox visibility stay.
     */
    private void reset() {
        mode = 0;
        data = null;
        waitingBack = false;
        if (checkBox != null) {
            checkBox.setChecked(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.green_svr_widget_btn_ok:
                dismiss(true);
                break;
            case R.id.green_svr_widget_btn_cancel:
                dismiss(false);
                break;
            case R.id.green_svr_widget_checked:
                checkBox.setChecked(!checkBox.isChecked());
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only key releases count. Example: the first back release sets waitingBack and returns
        // false, leaving the event unconsumed; a second back release dismisses with ok false and
        // consumes it.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (waitingBack) {
                    dismiss(false);
                    return true;
                } else {
                    waitingBack = true;
                    return false;
                }
            } else if (keyCode == KeyEvent.KEYCODE_HOME) {
                dismiss(false);
                return true;
            }
        }
        return false;
    }

    /**
     * Clears waitingBack so back counting starts fresh on each show, then starts a
     * ReadyDelayThread bound to this dialog.
     */
    private void startTimeout() {
        waitingBack = false;
        ReadyDelayThread readyThread = new ReadyDelayThread(this);
        readyThread.start();
    }

    /**
     * clearAnimation stops a running animation first. Opening slides down from 20% of the panel's
     * height above and fades in; closing slides up by 20% and fades out, each in 200 ms with
     * acceleration, and only closing gets a CloseAnimationListener.
     */
    public void playAnimation(boolean open) {
        rootView.clearAnimation();

        AnimationSet animationSet = new AnimationSet(true);
        if (open) {
            animationSet.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -0.2f,
                    Animation.RELATIVE_TO_SELF, 0));
            animationSet.addAnimation(new AlphaAnimation(0, 1f));
        } else {
            animationSet.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, -0.2f));
            animationSet.addAnimation(new AlphaAnimation(1, 0));
            animationSet.setAnimationListener(new CloseAnimationListener(this));
        }
        animationSet.setDuration(200);
        animationSet.setInterpolator(new AccelerateInterpolator());
        rootView.startAnimation(animationSet);
    }
}
