/*
 * Overrides only toggle; the constructors mirror CheckBox's for code and layout XML inflation.
 */
package com.controls.checkbox;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * Check box of the green overlay widget. A click does not toggle it: its click listener decides
 * the new state with setChecked.
 */
public class ZzyCheckBox1 extends CheckBox {

    public ZzyCheckBox1(Context context) {
        super(context);
    }

    public ZzyCheckBox1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * CompoundButton's performClick calls toggle, so the empty body keeps a tap from flipping the
     * box before the listener runs.
     */
    @Override
    public void toggle() {
    }
}
