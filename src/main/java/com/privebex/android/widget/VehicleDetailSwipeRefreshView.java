/*
 * Overrides canChildScrollUp to look up the view with id vehicle_detail_scroll_view and report it
 * scrolled whenever its scrollY is not zero. onInterceptTouchEvent uses that answer to decide
 * whether a pull gesture may start.
 */
package com.privebex.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.privebex.android.truetarget.R;

/**
 * Pull-to-refresh wrapper of the vehicle detail page. A pull starts a refresh only while the
 * detail scroll view is at its top.
 */
public class VehicleDetailSwipeRefreshView extends SwipeRefreshLayout {
    public VehicleDetailSwipeRefreshView(Context context) {
        super(context);
    }

    public VehicleDetailSwipeRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While the scroll view is away from its top, the layout never intercepts, so the scroll
        // view keeps the drag.
        return !canChildScrollUp() && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean canChildScrollUp() {
        View scrollView = findViewById(R.id.vehicle_detail_scroll_view);
        // If no view with that id is in the hierarchy, the check falls back to
        // SwipeRefreshLayout's own test.
        return scrollView != null ? scrollView.getScrollY() != 0 : super.canChildScrollUp();
    }
}
