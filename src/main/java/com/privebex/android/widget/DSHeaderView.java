/*
 * Gives a single-line header text view its whole style in code: equal padding on all four sides,
 * the primary color as background, and white 14sp text cut off with an ellipsis at the end.
 */
package com.privebex.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.privebex.android.helper.Utils;
import com.privebex.android.truetarget.R;

public class DSHeaderView extends AppCompatTextView
{
    public DSHeaderView(Context context)
    {
        super(context);
        init(context, null);
    }

    public DSHeaderView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    public DSHeaderView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Runs after the superclass constructor has applied XML attributes, so any padding,
     * background, text size, color, max lines or ellipsize set in a layout is replaced by these
     * values. The attrs argument is not read.
     */
    private void init(Context context, AttributeSet attrs)
    {
        int padding = Utils.covertToScreenDpi(context, 10);
        setPadding(padding, padding, padding, padding);

        setBackgroundColor(Utils.getColor(context, R.color.colorPrimary));

        setMaxLines(1);
        setEllipsize(TextUtils.TruncateAt.END);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        setTextColor(Color.WHITE);
    }
}
