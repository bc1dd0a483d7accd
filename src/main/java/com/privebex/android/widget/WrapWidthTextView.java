/*
 * A text view that first measures normally, then narrows its width to the widest laid-out line
 * plus the left and right compound padding, and keeps the measured height.
 */
package com.privebex.android.widget;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class WrapWidthTextView extends AppCompatTextView {
    public WrapWidthTextView(Context context) {
        super(context);
    }

    public WrapWidthTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapWidthTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The layout built by super.onMeasure gives each line's real width. For example, line
        // widths of 120.4 and 80 give ceil(120.4) = 121, plus the padding on both sides.
        final Layout layout = getLayout();
        int lineCount = layout.getLineCount();
        float maxWidth = 0;
        for (int i = 0; i < lineCount; i++) {
            float lineWidth = layout.getLineMax(i);
            if(lineWidth > maxWidth) {
                maxWidth = lineWidth;
            }
        }

        final int measuredHeight = getMeasuredHeight();
        setMeasuredDimension((int) Math.ceil(maxWidth) + getCompoundPaddingLeft() + getCompoundPaddingRight(), measuredHeight);
    }
}
