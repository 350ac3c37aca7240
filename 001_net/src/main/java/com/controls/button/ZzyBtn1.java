/*
 * Adds nothing to Button; the two constructors let it be made in code or inflated from layout XML.
 */
package com.controls.button;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button of the green overlay widget.
 */
public class ZzyBtn1 extends Button {

    public ZzyBtn1(Context context) {
        super(context);
    }

    public ZzyBtn1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
