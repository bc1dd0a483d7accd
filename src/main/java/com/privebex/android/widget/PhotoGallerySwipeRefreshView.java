/*
 * Inflates the photo gallery layout into a swipe-to-refresh container. A pull-to-refresh starts
 * only when the photo grid is at its top. canChildScrollUp reads the grid's layout manager on
 * every check, and onInterceptTouchEvent consults it before the refresh gesture logic.
 */
package com.privebex.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.viewholder.ViewHolder;

public class PhotoGallerySwipeRefreshView  extends SwipeRefreshLayout {
    private Context context;
    private ViewHolder ui;
    private RecyclerView photoRecyclerView;

    public PhotoGallerySwipeRefreshView(Context context) {
        super(context);
        init(context, null);
    }

    public PhotoGallerySwipeRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }


    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.photo_gallery_with_swipe_refresh, this, true);
        ui = new ViewHolder(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While the grid can scroll up, super is skipped, so the grid keeps the touch instead of
        // starting a refresh.
        return !canChildScrollUp() && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean canChildScrollUp() {
        photoRecyclerView = (RecyclerView) ui.getView(R.id.photo_recyclerview);
        // The grid must use a GridLayoutManager, because of this cast.
        GridLayoutManager layoutManager = (GridLayoutManager) photoRecyclerView.getLayoutManager();
        // For example, if item 4 is the first fully visible item, this returns true and blocks the
        // refresh. If no item is fully visible, the position is -1 (NO_POSITION), which counts as
        // being at the top.
        if(photoRecyclerView.isShown() && (layoutManager.findFirstCompletelyVisibleItemPosition() > 0)) {
            return true;
        } else {
            return false;
        }
    }
}
