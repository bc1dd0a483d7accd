/*
 * Inflates the inventory layout into a swipe-to-refresh container and lets a pull-to-refresh start
 * only when the visible list is at its top. canChildScrollUp checks, in order, the list of
 * InventoryActivity's current fragment, then the vehicleList view, then whether the section header
 * has scrolled out of view while the fragment list is showing. onInterceptTouchEvent consults it
 * before the refresh gesture logic.
 */
package com.privebex.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.privebex.android.truetarget.InventoryActivity;
import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.viewholder.ViewHolder;

public class InventoryListSwipeRefreshView extends SwipeRefreshLayout {
    private Context context;
    private ViewHolder ui;
    private ListView inventoryListView;

    public InventoryListSwipeRefreshView(Context context) {
        super(context);
        init(context, null);
    }

    public InventoryListSwipeRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.inventory, this, true);
        ui = new ViewHolder(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When content can still scroll up, super is never called, so the refresh gesture is not
        // intercepted and the list keeps the touch.
        return !canChildScrollUp() && super.onInterceptTouchEvent(event);
    }
    @Override
    public boolean canChildScrollUp() {
        ListView listView = null;
        // The fragment's list is read only while the fragment is added.
        if(InventoryActivity.currentFragment != null && InventoryActivity.currentFragment.isAdded()) {
            listView = InventoryActivity.currentFragment.getListView();
        }
        // Looked up again on every call instead of being cached from init.
        inventoryListView = (ListView) findViewById(R.id.vehicleList);
        View headerLayout = findViewById(R.id.section_header_relative_layout);
        if (listView != null && listView.isShown() && listView.getFirstVisiblePosition() != 0) {
            return true;
        } else if (inventoryListView.isShown() && inventoryListView.getFirstVisiblePosition() != 0) {
            return true;
        } else if(headerLayout != null) {
            if(listView != null) {
                if (listView.isShown() && !headerLayout.isShown()) {
                    return true;
                }
            }
        }
        return false;
    }
}
