// Stand-in for the AndroidSwipeLayout library (com.daimajia.swipe), whose served build needs the old Support Library.
package com.daimajia.swipe.implments;

import android.view.View;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.ArraySwipeAdapter;
import com.daimajia.swipe.util.Attributes;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps the open/closed state of an adapter's swipe rows by position, so a recycled row view shows
 * the state of the position it is bound to. In Single mode opening one row closes the others.
 */
public class SwipeItemAdapterMangerImpl {

    public static final int INVALID_POSITION = -1;

    private final ArraySwipeAdapter<?> adapter;
    private final Set<Integer> openPositions = new HashSet<>();
    private final Set<SwipeLayout> shownLayouts = new HashSet<>();

    public SwipeItemAdapterMangerImpl(ArraySwipeAdapter<?> adapter) {
        this.adapter = adapter;
    }

    private class PositionTracker implements SwipeLayout.SwipeListener {
        int position;

        PositionTracker(int position) {
            this.position = position;
        }

        @Override
        public void onStartOpen(SwipeLayout layout) {
            if (adapter.getMode() == Attributes.Mode.Single) {
                for (SwipeLayout other : shownLayouts) {
                    if (other != layout) {
                        other.close();
                    }
                }
            }
        }

        @Override
        public void onOpen(SwipeLayout layout) {
            if (adapter.getMode() == Attributes.Mode.Single) {
                openPositions.clear();
            }
            openPositions.add(position);
        }

        @Override
        public void onClose(SwipeLayout layout) {
            openPositions.remove(position);
        }

        @Override
        public void onStartClose(SwipeLayout layout) {
        }

        @Override
        public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
        }

        @Override
        public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
        }
    }

    public void initialize(View target, int position) {
        int resId = adapter.getSwipeLayoutResourceId(position);
        SwipeLayout layout = target.findViewById(resId);
        PositionTracker tracker = new PositionTracker(position);
        layout.addSwipeListener(tracker);
        layout.setTag(resId, tracker);
        shownLayouts.add(layout);
        applyState(layout, position);
    }

    public void updateConvertView(View target, int position) {
        int resId = adapter.getSwipeLayoutResourceId(position);
        SwipeLayout layout = target.findViewById(resId);
        PositionTracker tracker = (PositionTracker) layout.getTag(resId);
        tracker.position = position;
        applyState(layout, position);
    }

    private void applyState(SwipeLayout layout, int position) {
        if (openPositions.contains(position)) {
            layout.open(false, false);
        } else {
            layout.close(false, false);
        }
    }

    public void closeItem(int position) {
        openPositions.remove(position);
        for (SwipeLayout layout : shownLayouts) {
            PositionTracker tracker = (PositionTracker) layout.getTag(adapter.getSwipeLayoutResourceId(position));
            if (tracker != null && tracker.position == position) {
                layout.close();
            }
        }
    }

    public void closeAllItems() {
        openPositions.clear();
        for (SwipeLayout layout : shownLayouts) {
            layout.close();
        }
    }

    public List<Integer> getOpenItems() {
        return new ArrayList<>(openPositions);
    }
}
