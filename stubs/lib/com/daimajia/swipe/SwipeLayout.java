// Stand-in for the AndroidSwipeLayout library (com.daimajia.swipe), whose served build needs the old Support Library.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A row whose last child (the surface) can be dragged left to show the bottom view registered for
 * the Right edge with addDrag. Released past half the bottom view's width it opens fully, otherwise
 * it closes. LayDown keeps the bottom view in place under the surface; PullOut moves it in with the
 * surface.
 */
public class SwipeLayout extends FrameLayout {

    /**
     * Only Right exists here, while the library's DragEdge also has Left, Top and Bottom.
     */
    public enum DragEdge {
        Right
    }

    public enum ShowMode {
        LayDown, PullOut
    }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private final List<SwipeListener> listeners = new ArrayList<>();
    private final int touchSlop;
    private View bottomView;
    private ShowMode showMode = ShowMode.PullOut;
    private boolean swipeEnabled = true;
    private boolean rightSwipeEnabled = true;

    /** How far the surface is moved left, in pixels. */
    private float offset;
    private boolean open;
    private float downX, downY, startOffset;
    private boolean dragging;
    private VelocityTracker velocityTracker;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The edge argument is ignored and the view always becomes the one bottom view on the right,
     * while the library keeps a bottom view for each edge it is given.
     */
    public void addDrag(DragEdge dragEdge, View child) {
        bottomView = child;
        requestLayout();
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
        requestLayout();
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    public void setRightSwipeEnabled(boolean enabled) {
        rightSwipeEnabled = enabled;
    }

    private View getSurfaceView() {
        return getChildAt(getChildCount() - 1);
    }

    private float fullOffset() {
        return bottomView == null || !rightSwipeEnabled ? 0 : bottomView.getWidth();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (bottomView != null) {
            int w = bottomView.getMeasuredWidth();
            int l = showMode == ShowMode.LayDown ? right - left - w : right - left;
            bottomView.layout(l, bottomView.getTop(), l + w, bottomView.getBottom());
        }
        if (open) {
            offset = fullOffset();
        }
        applyOffset();
    }

    private void applyOffset() {
        View surface = getSurfaceView();
        if (surface != null) {
            surface.setTranslationX(-offset);
        }
        if (bottomView != null) {
            bottomView.setVisibility(offset > 0 ? View.VISIBLE : View.INVISIBLE);
            bottomView.setTranslationX(showMode == ShowMode.PullOut ? -offset : 0);
        }
    }

    private void moveTo(float target, boolean notify) {
        float old = offset;
        boolean wasOpen = open;
        if (target == old) {
            return;
        }
        if (notify && old == 0) {
            for (SwipeListener listener : new ArrayList<>(listeners)) {
                listener.onStartOpen(this);
            }
        } else if (notify && wasOpen) {
            for (SwipeListener listener : new ArrayList<>(listeners)) {
                listener.onStartClose(this);
            }
        }
        offset = target;
        open = target > 0 && target == fullOffset();
        applyOffset();
        if (!notify) {
            return;
        }
        View surface = getSurfaceView();
        for (SwipeListener listener : new ArrayList<>(listeners)) {
            listener.onUpdate(this, surface == null ? 0 : (int) surface.getX(), surface == null ? 0 : surface.getTop());
        }
        if (target == 0) {
            for (SwipeListener listener : new ArrayList<>(listeners)) {
                listener.onClose(this);
            }
        } else if (open && !wasOpen) {
            for (SwipeListener listener : new ArrayList<>(listeners)) {
                listener.onOpen(this);
            }
        }
    }

    /**
     * Opens at once (there is no animation); before the first layout it opens when laid out.
     */
    public void open(boolean smooth, boolean notify) {
        if (fullOffset() == 0) {
            open = true;
            return;
        }
        moveTo(fullOffset(), notify);
    }

    public void close() {
        close(true, true);
    }

    /**
     * The smooth argument is ignored and the surface snaps shut at once, while the library
     * animates the close when smooth is true.
     */
    public void close(boolean smooth, boolean notify) {
        moveTo(0, notify);
        open = false;
    }

    private boolean startDragIfSideways(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        float target = Math.max(0, Math.min(fullOffset(), startOffset - dx));
        if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) && target != startOffset) {
            dragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return dragging;
    }

    private void down(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        startOffset = offset;
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
        }
        velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnabled) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (velocityTracker != null) {
                    velocityTracker.addMovement(ev);
                }
                return startDragIfSideways(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnabled) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (velocityTracker != null) {
                    velocityTracker.addMovement(ev);
                }
                if (startDragIfSideways(ev)) {
                    moveTo(Math.max(0, Math.min(fullOffset(), startOffset - (ev.getX() - downX))), true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    float xvel = 0, yvel = 0;
                    if (velocityTracker != null) {
                        velocityTracker.addMovement(ev);
                        velocityTracker.computeCurrentVelocity(1000);
                        xvel = velocityTracker.getXVelocity();
                        yvel = velocityTracker.getYVelocity();
                    }
                    for (SwipeListener listener : new ArrayList<>(listeners)) {
                        listener.onHandRelease(this, xvel, yvel);
                    }
                    // Only the offset decides here, while the library also opens or closes on a
                    // fast enough fling whatever the offset.
                    if (offset > fullOffset() / 2) {
                        moveTo(fullOffset(), true);
                    } else {
                        close();
                    }
                }
                dragging = false;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
