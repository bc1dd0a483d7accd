/*
 * Same square measuring as SquareImageView, but built on ImageViewTarget. The parent's measurement
 * runs first, and the height is then set equal to the measured width.
 */
package com.privebex.android.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Picasso target image view (see ImageViewTarget) as tall as it is wide, for grid cells.
 */
public class SquareImageViewTarget extends ImageViewTarget {
    public SquareImageViewTarget(Context context) {
        super(context);
    }

    public SquareImageViewTarget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageViewTarget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Calling setMeasuredDimension after super overrides its result, so the height measure
        // spec has no effect on the final size.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
