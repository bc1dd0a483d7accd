/*
 * A ViewGroup that places each visible child at a fixed x and y offset, stored in its own
 * LayoutParams, inside its padding. Measuring takes the furthest right and bottom child edges, and
 * layout then puts each child at its padding plus its offset at its measured size.
 */
package com.privebex.android.widget.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

/**
 * A layout that arranges its children at specific locations on the screen. The
 * position for each child is expressed as the Cartesian coordinates of its
 * left-top corner.
 */

@RemoteViews.RemoteView
public class DragAbsoluteLayout extends ViewGroup {
    public DragAbsoluteLayout(Context context) {
        super(context);
    }


    public DragAbsoluteLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        int count = getChildCount();

        int maxWidth = 0;
        int maxHeight = 0;

        // Children must be measured before the loop, because it reads their measured sizes to find
        // how far they reach.
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child == null || child.getVisibility() == GONE){
                continue;
            }

            LayoutParams lp = (LayoutParams)child.getLayoutParams();

            if (null == lp){
                continue;
            }

            // For example, a child at x = 10 that is 50 wide reaches 60. With 8 padding on both
            // sides the wanted width is 76, and resolveSize then clamps it to the parent's spec.
            final int childRight = lp.x + child.getMeasuredWidth();
            final int childBottom = lp.y + child.getMeasuredHeight();

            maxWidth = Math.max(maxWidth, childRight);
            maxHeight = Math.max(maxHeight, childBottom);
        }

        maxWidth += getPaddingLeft() + getPaddingRight();
        maxHeight += getPaddingTop() + getPaddingBottom();

        // Padding is added before the minimum check, so the suggested minimum covers the whole
        // view, padding included.
        maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());
        maxWidth = Math.max(maxWidth, getSuggestedMinimumWidth());

        int widthSurfaceSize = resolveSize(maxWidth, widthMeasureSpec);
        int heightSurfaceSize = resolveSize(maxHeight, heightMeasureSpec);

        setMeasuredDimension(widthSurfaceSize, heightSurfaceSize);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Children added without params default to wrap_content at the origin.
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();

        final int offsetX = getPaddingLeft();
        final int offsetY = getPaddingTop();

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child == null || child.getVisibility() == GONE){
                continue;
            }
            LayoutParams lp = (LayoutParams)child.getLayoutParams();
            if (null == lp){
                continue;
            }
            // Offsets are measured from inside the padding, which matches the padding added in
            // onMeasure.
            final int childLeft = offsetX + lp.x;
            final int childTop =  offsetY + lp.y;

            child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
        }
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Params of any other type fail this check, so ViewGroup converts them with
        // generateLayoutParams, and the LayoutParams casts in onMeasure and onLayout hold.
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }


    /**
     * x and y are pixel offsets from the padded top-left corner.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public int x;
        public int y;


        /**
         * Reads only width and height from the attributes, so x and y stay 0.
         */
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int w, int h, int px, int py) {
            super(w, h);
            x = px;
            y = py;
        }

        /**
         * Copies only width and height, so converted params put the child at 0, 0.
         */
        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
