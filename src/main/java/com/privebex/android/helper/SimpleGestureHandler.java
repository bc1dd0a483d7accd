/*
 * Turns raw touch events into left or right swipe callbacks. The owner forwards each MotionEvent
 * to onTouchEvent, and the inner GestureDetector reports flings back to onFling on this same
 * object. onFling measures the drag and calls the listener with a SWIPE_ constant.
 */
package com.privebex.android.helper;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class SimpleGestureHandler extends GestureDetector.SimpleOnGestureListener {
    public static final int SWIPE_LEFT = 1;
    public static final int SWIPE_RIGHT = 2;
    public static final int SWIPE_UP = 3;
    public static final int SWIPE_DOWN = 4;

    private GestureDetector detector;
    private OnSimpleGestureHandlerListener listener;
    /**
     * Minimum horizontal travel in pixels for a fling to count; setSwipeMinDistance changes it for
     * later flings.
     */
    private int swipeMinDistance = 100;
    private int swipeMaxDistance = 350;

    public SimpleGestureHandler(Context context, OnSimpleGestureHandlerListener listener) {
        this.detector = new GestureDetector(context, this);
        this.listener = listener;
    }

    public int getSwipeMinDistance() {
        return swipeMinDistance;
    }

    public void setSwipeMinDistance(int swipeMinDistance) {
        this.swipeMinDistance = swipeMinDistance;
    }

    public int getSwipeMaxDistance() {
        return swipeMaxDistance;
    }

    public void setSwipeMaxDistance(int swipeMaxDistance) {
        this.swipeMaxDistance = swipeMaxDistance;
    }

    /**
     * Must receive every touch event of the gesture, including the down event, or the detector
     * cannot recognise the fling.
     */
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return detector.onTouchEvent(motionEvent);
    }

    @Override
    public boolean onFling(MotionEvent motionEvent1, MotionEvent motionEvent2, float xSpeed, float ySpeed) {
        // Distances are absolute, so the direction is read separately from the raw X values below.
        // For example, a start x of 420, an end x of 150 and 40 pixels of vertical drift give
        // xDistance 270 and yDistance 40, which passes the check and reports SWIPE_LEFT.
        float xDistance = Math.abs(motionEvent1.getX() - motionEvent2.getX());
        float yDistance = Math.abs(motionEvent1.getY() - motionEvent2.getY());

        Log.d("SimpleGestureHandler", "XDistance " + motionEvent1.getX() + " " + motionEvent2.getX());
        Log.d("SimpleGestureHandler", "YDistance " + motionEvent1.getY() + " " + motionEvent2.getY());

        Log.d("SimpleGestureHandler", "Flinging " + xDistance + " " + yDistance);
        Log.d("SimpleGestureHandler", "Speed " + xSpeed + " " + ySpeed);

        // Only a mostly horizontal fling of at least the minimum swipe distance with horizontal
        // speed above 50 px/s counts. The direction comes from the start X
        // compared with the end X, so moving right to left reports SWIPE_LEFT. Vertical flings
        // never report.
        if (Math.abs(xSpeed) > 50 && xDistance >= swipeMinDistance && xDistance > yDistance) {
            if (motionEvent1.getX() > motionEvent2.getX()) {
                listener.onSwipe(SWIPE_LEFT);
            } else {
                listener.onSwipe(SWIPE_RIGHT);
            }
            return true;
        }

        return true;
    }
}
