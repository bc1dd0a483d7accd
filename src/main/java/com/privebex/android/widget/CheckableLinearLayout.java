/*
 * Keeps a boolean checked flag and feeds it into Android's drawable-state mechanism. setChecked
 * and toggle change the flag and call refreshDrawableState, which makes the framework call
 * onCreateDrawableState. That method adds state_checked while the flag is set, so a selector
 * background switches drawables without other code.
 */
package com.privebex.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * LinearLayout with a checked state, exposed as the state_checked drawable state so a selector
 * background can show it.
 */
public class CheckableLinearLayout extends LinearLayout implements Checkable {
    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};
    private boolean checked;

    public CheckableLinearLayout(Context context) {
        super(context);
    }

    public CheckableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setChecked(boolean checked) {
        // Skipping unchanged values avoids a needless drawable state refresh and redraw.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so mergeDrawableStates has room for the single state_checked
        // entry.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            // When unchecked the reserved slot stays unused and the state set is the parent's
            // alone.
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }
}
