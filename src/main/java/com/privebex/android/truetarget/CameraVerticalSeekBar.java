/*
 * Seek bar turned on its side. Measurement and size callbacks hand width and height to the base
 * bar swapped, and drawing rotates the canvas so the track runs from bottom to top. Touches are
 * mapped to progress here instead of by the base bar, and the listener kept by
 * setOnSeekBarChangeListener gets its start, stop and change callbacks straight from onTouchEvent
 * and setProgress. The last sizes reported are kept in fields so that setProgress can replay
 * onSizeChanged, which makes the base bar re-place its track and thumb for the new value.
 */
package com.privebex.android.truetarget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * SeekBar that is drawn and handles touches vertically.
 */
public class CameraVerticalSeekBar extends AppCompatSeekBar {

    /**
     * Kept here and not handed to the base bar, so only the callbacks fired in this class reach
     * it.
     */
    protected OnSeekBarChangeListener changeListener;

    /**
     * Unswapped sizes from the last onSizeChanged, replayed by setProgress; all are 0 until the
     * first layout.
     */
    protected int width;
    protected int height;
    protected int oldWidth;
    protected int oldHeight;

    public CameraVerticalSeekBar(Context context) {
        super(context);
    }

    public CameraVerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CameraVerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Width and height are passed to the parent swapped, since the bar is drawn rotated.
     */
    @Override
    protected synchronized void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The base bar lays out its horizontal track along the view's height.
        super.onSizeChanged(h, w, oldh, oldw);
        this.width = w;
        this.height = h;
        this.oldWidth = oldw;
        this.oldHeight = oldh;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Measuring with swapped specs yields the base bar's horizontal size, and swapping the
        // result back makes the view tall: a base size of 400 by 48 becomes a view 48 wide and 400
        // tall.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        this.setMeasuredDimension(this.getMeasuredHeight(), this.getMeasuredWidth());
    }

    @Override
    protected void onDraw(final Canvas c) {
        // After rotating by -90 and shifting by minus the height, a track point at x lands at view
        // y = height - x. With a height of 400, the track start (x 0) sits at the bottom, and x
        // 100 sits 300 px from the top.
        c.rotate(-90);
        c.translate(-this.getHeight(), 0);

        super.onDraw(c);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // A disabled bar consumes no touches.
        if (!this.isEnabled()) {
            return false;
        }

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                this.setSelected(true);
                this.setPressed(true);

                if (changeListener != null) {
                    changeListener.onStartTrackingTouch(this);
                }
                break;

            case MotionEvent.ACTION_UP:
                this.setSelected(false);
                this.setPressed(false);
                if (changeListener != null) {
                    changeListener.onStopTrackingTouch(this);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Progress counts up from the bottom edge. With max 100, height 400 and y 100: 100
                // - (int)(100 * 100 / 400) = 75. A finger below the view gives a negative value,
                // which setProgress turns into 0.
                final int i = this.getMax()
                        - (int) (this.getMax() * event.getY() / this.getHeight());
                this.setProgress(i);

                // Re-running the size callback with the current size moves the thumb to the new
                // progress; the old size is passed as 0.
                this.onSizeChanged(this.getWidth(), this.getHeight(), 0, 0);

                if (changeListener != null) {
                    // setProgress has already called the listener with fromUser false, so a move
                    // reaches the listener twice, the second time with fromUser true.
                    changeListener.onProgressChanged(this, i, true);
                }
                break;
        }

        // Every action is consumed while enabled, including ones not handled above, so the whole
        // gesture stays with this view.
        return true;
    }


    @Override
    public synchronized void setOnSeekBarChangeListener(final OnSeekBarChangeListener onChangeListener) {
        this.changeListener = onChangeListener;
    }

    @Override
    public synchronized void setProgress(final int progress) {
        // Don't allow negative progress
        if (progress >= 0) {
            super.setProgress(progress);
        } else {
            super.setProgress(0);
        }

        // Replaying the stored sizes re-places the thumb for programmatic changes as well as touch
        // changes.
        this.onSizeChanged(this.width, this.height, this.oldWidth, this.oldHeight);
        if (this.changeListener != null) {
            this.changeListener.onProgressChanged(this, progress, false);
        }

    }
}
