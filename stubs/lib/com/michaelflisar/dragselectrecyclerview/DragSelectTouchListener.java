// Stand-in for the drag-select library (com.michaelflisar.dragselectrecyclerview), not served by any registry.
package com.michaelflisar.dragselectrecyclerview;

import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * After startDragSelection(position), follows the finger over the RecyclerView's items and reports
 * each change of the dragged range [start..finger] to the listener: rows that join it with
 * isSelected true, rows that leave it with false (the start row itself is never reported). Near the
 * top or bottom edge (inside the offsets) the list scrolls by up to maxScrollDistance per move.
 */
public class DragSelectTouchListener implements RecyclerView.OnItemTouchListener {

    public interface OnDragSelectListener {
        void onSelectChange(int start, int end, boolean isSelected);
    }

    /**
     * The hotspot height is fixed at 56 dp here, while the library lets the caller set it.
     */
    private static final int HOTSPOT_DP = 56;

    private OnDragSelectListener selectListener;
    private int maxScrollDistance = 16;
    private int topOffset;
    private int bottomOffset;
    private boolean active;
    private int start = RecyclerView.NO_POSITION;
    private int end = RecyclerView.NO_POSITION;

    public DragSelectTouchListener withSelectListener(OnDragSelectListener selectListener) {
        this.selectListener = selectListener;
        return this;
    }

    public DragSelectTouchListener withMaxScrollDistance(int distance) {
        this.maxScrollDistance = distance;
        return this;
    }

    public DragSelectTouchListener withTopOffset(int topOffset) {
        this.topOffset = topOffset;
        return this;
    }

    public DragSelectTouchListener withBottomOffset(int bottomOffset) {
        this.bottomOffset = bottomOffset;
        return this;
    }

    public void startDragSelection(int position) {
        active = true;
        start = position;
        end = position;
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        return active;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        if (!active) {
            return;
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // This scrolls only once per move event, so the list stops while the finger rests
                // in a hotspot, unlike the library, which keeps scrolling by itself for as long as
                // the finger stays there.
                autoScroll(rv, e.getY());
                View child = rv.findChildViewUnder(e.getX(), e.getY());
                int position = child == null ? RecyclerView.NO_POSITION : rv.getChildAdapterPosition(child);
                if (position != RecyclerView.NO_POSITION && position != end) {
                    moveEnd(position);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                active = false;
                start = end = RecyclerView.NO_POSITION;
                break;
        }
    }

    private void autoScroll(RecyclerView rv, float y) {
        float hotspot = HOTSPOT_DP * rv.getResources().getDisplayMetrics().density;
        float topEdge = topOffset + hotspot;
        float bottomEdge = rv.getHeight() - bottomOffset - hotspot;
        if (y < topEdge) {
            rv.scrollBy(0, -(int) (maxScrollDistance * Math.min(1f, (topEdge - y) / hotspot)));
        } else if (y > bottomEdge) {
            rv.scrollBy(0, (int) (maxScrollDistance * Math.min(1f, (y - bottomEdge) / hotspot)));
        }
    }

    private void moveEnd(int newEnd) {
        int oldHigh = Math.max(start, end);
        int newHigh = Math.max(start, newEnd);
        int oldLow = Math.min(start, end);
        int newLow = Math.min(start, newEnd);
        end = newEnd;
        if (selectListener == null) {
            return;
        }
        if (newHigh > oldHigh) {
            selectListener.onSelectChange(oldHigh + 1, newHigh, true);
        } else if (newHigh < oldHigh) {
            selectListener.onSelectChange(newHigh + 1, oldHigh, false);
        }
        if (newLow < oldLow) {
            selectListener.onSelectChange(newLow, oldLow - 1, true);
        } else if (newLow > oldLow) {
            selectListener.onSelectChange(oldLow, newLow - 1, false);
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
