// Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib), not served by any registry.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A side menu held behind the activity's window content. Opening shifts the content right so the
 * menu shows on the left, leaving behindOffset of the content in view.
 */
public class SlidingMenu extends FrameLayout {

    private final FrameLayout behind;
    private final FrameLayout above;
    private Drawable shadow;
    private int shadowWidth;
    private int behindOffset;
    private int touchModeAbove;
    private float fadeDegree;
    private boolean menuShowing;
    private float downX = -1;
    private boolean dragging;

    public SlidingMenu(Activity activity) {
        super(activity);
        behind = new FrameLayout(activity);
        behind.setVisibility(View.GONE);
        above = new FrameLayout(activity);
        addView(behind, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setWillNotDraw(false);
    }

    /**
     * Moves the whole window content (action bar included) into this view and puts this view in its
     * place; the slide style is the window one whatever the value.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        decor.removeView(content);
        above.addView(content);
        decor.addView(this, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setTouchModeAbove(int touchModeAbove) {
        this.touchModeAbove = touchModeAbove;
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        shadow = getContext().getDrawable(resId);
        invalidate();
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        ((LayoutParams) behind.getLayoutParams()).rightMargin = behindOffset;
        behind.requestLayout();
        if (menuShowing) {
            showMenu();
        }
    }

    public void setFadeDegree(float fadeDegree) {
        this.fadeDegree = fadeDegree;
    }

    /**
     * Inflates the layout as the menu, replacing any earlier one.
     */
    public void setMenu(int layoutResId) {
        behind.removeAllViews();
        behind.addView(LayoutInflater.from(getContext()).inflate(layoutResId, behind, false));
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void toggle() {
        toggle(true);
    }

    /**
     * Opens a closed menu and closes an open one; the change is immediate either way.
     */
    public void toggle(boolean animate) {
        if (menuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    private void showMenu() {
        menuShowing = true;
        behind.setVisibility(View.VISIBLE);
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        above.setTranslationX(width - behindOffset);
        invalidate();
    }

    private void showContent() {
        menuShowing = false;
        above.setTranslationX(0);
        behind.setVisibility(View.GONE);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (menuShowing) {
            above.setTranslationX(w - behindOffset);
        }
    }

    /**
     * Open: a touch on the content strip is taken and closes the menu on release. Closed: a
     * rightward drag that starts in the left margin (touch mode 0) or anywhere (touch mode 1) pulls
     * the content along and opens the menu when released past half way; touch mode 2 never does.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (menuShowing) {
            // When the menu is open, a touch on the content only closes it on release, and a drag
            // back is not followed, while the library lets the user drag the content closed.
            return ev.getX() >= above.getX();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                boolean inMargin = ev.getX() < 48 * getResources().getDisplayMetrics().density;
                downX = touchModeAbove == 1 || (touchModeAbove == 0 && inMargin) ? ev.getX() : -1;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (downX >= 0 && ev.getX() - downX > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    dragging = true;
                }
                break;
            default:
                downX = -1;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (menuShowing) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP && event.getX() >= above.getX()) {
                showContent();
            }
            return true;
        }
        if (downX < 0) {
            return super.onTouchEvent(event);
        }
        float range = getWidth() - behindOffset;
        float shift = Math.max(0, Math.min(range, event.getX() - downX));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (!dragging && event.getX() - downX > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    dragging = true;
                }
                if (dragging) {
                    behind.setVisibility(View.VISIBLE);
                    behind.setAlpha(1 - fadeDegree * (1 - shift / range));
                    above.setTranslationX(shift);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    behind.setAlpha(1);
                    if (shift > range / 2) {
                        showMenu();
                    } else {
                        showContent();
                    }
                }
                dragging = false;
                downX = -1;
                break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (above.getTranslationX() > 0 && shadow != null && shadowWidth > 0) {
            int left = (int) above.getX();
            shadow.setBounds(left - shadowWidth, 0, left, getHeight());
            shadow.draw(canvas);
        }
    }
}
