/*
 * A SwipeRefreshLayout that inflates the wish list layout as its own content. It only steals touch
 * gestures for the refresh pull when the child cannot scroll up any further.
 */
package com.privebex.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.privebex.android.truetarget.R;

public class WishListSwipeRefreshView extends SwipeRefreshLayout {

    public WishListSwipeRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public WishListSwipeRefreshView(Context context) {
        super(context);
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.wish_list_layout, this, true);
    }

    /**
     * When the child can still scroll up, the short-circuit returns false without calling super,
     * so the child gets the gesture.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only intercept touches while the child is scrolled to its top.
        return !canChildScrollUp() && super.onInterceptTouchEvent(ev);
    }
}
