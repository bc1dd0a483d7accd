/*
 * A TextView styled as a list section header: light gray background, section title color, 16sp
 * text, centered vertically, with left padding. Every constructor applies the same style. The text
 * constructor sets the text after styling.
 */
package com.privebex.android.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.privebex.android.truetarget.R;

public class ListViewHeaderView  extends AppCompatTextView {
    public ListViewHeaderView(Context context) {
        super(context);
        initView(context);
    }

    public ListViewHeaderView(Context context, CharSequence text) {
        super(context);
        initView(context);
        setText(text);
    }

    public ListViewHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);

    }

    public ListViewHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        Resources resources = context.getResources();
        float density = resources.getDisplayMetrics().density;
        setBackgroundColor(resources.getColor(R.color.color_selection_background_light_gray));
        setTextColor(resources.getColor(R.color.section_title));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        setGravity(Gravity.CENTER_VERTICAL);
        // The padding is 10 raw pixels, not dp, so how wide it looks depends on screen density.
        setPadding(10, 0, 0, 0);
    }
}
