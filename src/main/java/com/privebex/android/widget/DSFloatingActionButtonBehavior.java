/*
 * Makes a FloatingActionButton in a CoordinatorLayout hide while content is scrolled one way and
 * show again when it is scrolled back. It claims every nested scroll whose axes are purely
 * vertical. On each scroll step it compares the consumed vertical distance with the button's
 * current visibility.
 */
package com.privebex.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class DSFloatingActionButtonBehavior extends FloatingActionButton.Behavior
{
    public DSFloatingActionButtonBehavior(Context context, AttributeSet attrs)
    {
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes, int type)
    {
        // Accepts any nested scroll whose axes are exactly vertical; every other case falls back
        // to the base behavior's decision.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes, type);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type)
    {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        // The sign of dyConsumed picks the direction, and the visibility checks keep hide or show
        // from repeating while the button is already in that state.
        if (dyConsumed > 0 && child.getVisibility() == View.VISIBLE)
        {
            child.hide(new FloatingActionButton.OnVisibilityChangedListener()
            {
                @Override
                public void onHidden(FloatingActionButton fab)
                {
                    super.onHidden(fab);
                    // hide() leaves the button GONE, and CoordinatorLayout skips GONE children
                    // when it dispatches nested scrolls. Switching to INVISIBLE keeps scroll
                    // events arriving, so the show branch can still run.
                    fab.setVisibility(View.INVISIBLE);
                }
            });
        }
        else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE)
        {
            child.show();
        }
    }
}
