/*
 * View that builds one tab view per pager page inside an inner SlidingTabStrip, which draws the
 * selection underline. setViewPager registers InternalViewPagerListener on the pager. That
 * listener moves the underline and the scroll position as pages scroll, marks the selected tab,
 * and forwards every event to the listener given to setOnPageChangeListener. Tab options (custom
 * layout, even distribution, content descriptions) are read only while tabs are built, so set them
 * before setViewPager or call it again.
 */
package com.privebex.android.truetarget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Horizontally scrolling strip of tab titles bound to a ViewPager. Titles come from the pager
 * adapter's page titles; the selected tab is underlined and follows the pager while it scrolls.
 * Content descriptions set before setViewPager are applied to the tabs it builds.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Distance kept between the left edge and a scrolled-to tab, so part of the previous tab stays
     * visible.
     */
    private static final int TITLE_OFFSET_DIPS = 24;
    private static final int TAB_VIEW_PADDING_DIPS = 16;
    private static final int TAB_VIEW_TEXT_SIZE_SP = 12;

    private final int titleOffset;
    private final SlidingTabStrip tabStrip;
    private final SparseArray<String> contentDescriptions = new SparseArray<>();
    /**
     * A single listener instance, so setViewPager can remove exactly what it added to an earlier
     * pager.
     */
    private final InternalViewPagerListener internalListener = new InternalViewPagerListener();

    private int tabViewLayoutId;
    private int tabViewTextViewId;
    private boolean distributeEvenly;
    private ViewPager viewPager;
    /**
     * Receives every pager event after this layout handles it; may be null.
     */
    private ViewPager.OnPageChangeListener viewPagerPageChangeListener;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // fillViewport stretches the strip to at least this view's width, which lets evenly
        // distributed tabs share the whole width.
        setFillViewport(true);
        // Dips to pixels, e.g. 24 at density 2.0 gives 48.
        titleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);
        tabStrip = new SlidingTabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.setSelectedIndicatorColors(colors);
    }

    /**
     * Read only in populateTabStrip, so it affects only tabs built by a later setViewPager.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    /**
     * The listener gets the pager's events through this layout, which keeps the pager listener for
     * itself.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        viewPagerPageChangeListener = listener;
    }

    /**
     * Each tab is inflated from layoutResId and its title set on the TextView textViewId.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    /**
     * Keyed by tab position and applied when tabs are built, so a later call needs setViewPager
     * again before it shows.
     */
    public void setContentDescription(int position, String description) {
        contentDescriptions.put(position, description);
    }

    /**
     * Rebuilds the tabs from the pager's adapter, so calling it again refreshes the titles.
     */
    public void setViewPager(ViewPager viewPager) {
        // Old tabs are dropped first and the listener leaves the previous pager, so an old pager
        // no longer moves this strip; a null pager leaves no tabs.
        tabStrip.removeAllViews();
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(internalListener);
        }
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(internalListener);
            populateTabStrip();
        }
    }

    private TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_VIEW_TEXT_SIZE_SP);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        int padding = (int) (TAB_VIEW_PADDING_DIPS * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    private void populateTabStrip() {
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        // One shared click listener finds the tab's index by identity among the strip's children
        // and selects that page.
        OnClickListener tabClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < tabStrip.getChildCount(); i++) {
                    if (v == tabStrip.getChildAt(i)) {
                        viewPager.setCurrentItem(i);
                        return;
                    }
                }
            }
        };

        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = null;
            TextView tabTitleView = null;
            if (tabViewLayoutId != 0) {
                tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
                // findViewById returns null when the custom layout lacks textViewId; the
                // TextView-root check below may still supply a title view.
                tabTitleView = tabView.findViewById(tabViewTextViewId);
            }
            if (tabView == null) {
                tabView = createDefaultTabView(getContext());
            }
            if (tabTitleView == null && tabView instanceof TextView) {
                tabTitleView = (TextView) tabView;
            }
            if (distributeEvenly) {
                // Tabs inflated with tabStrip as parent, or given LinearLayout params by
                // createDefaultTabView, carry LinearLayout.LayoutParams. Width 0 with weight 1
                // splits the strip's width equally.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                lp.width = 0;
                lp.weight = 1;
            }
            if (tabTitleView != null) {
                tabTitleView.setText(adapter.getPageTitle(i));
            }
            tabView.setOnClickListener(tabClickListener);
            String description = contentDescriptions.get(i, null);
            if (description != null) {
                tabView.setContentDescription(description);
            }
            tabStrip.addView(tabView);
            // Only the current page's tab starts selected; onPageSelected updates this afterwards.
            tabView.setSelected(i == viewPager.getCurrentItem());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewPager != null) {
            // Brings the current tab into view once attached, e.g. when the pager is already on a
            // later page.
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    private void scrollToTab(int tabIndex, int positionOffset) {
        // Out-of-range indexes, including any index while the strip is empty, do nothing.
        if (tabIndex < 0 || tabIndex >= tabStrip.getChildCount()) {
            return;
        }
        View selectedChild = tabStrip.getChildAt(tabIndex);
        int targetScrollX = selectedChild.getLeft() + positionOffset;
        if (tabIndex > 0 || positionOffset > 0) {
            // E.g. a tab whose left is 300 px, with titleOffset 48, scrolls to 252. The first tab
            // at rest scrolls to its own left, 0, without the offset.
            targetScrollX -= titleOffset;
        }
        scrollTo(targetScrollX, 0);
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        /**
         * Last state seen by onPageScrollStateChanged, read by onPageSelected.
         */
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (position >= 0 && position < tabStrip.getChildCount()) {
                tabStrip.onViewPagerPageChanged(position, positionOffset);
                View selectedTitle = tabStrip.getChildAt(position);
                // The scroll follows the drag in pixels: halfway (0.5) across a 200 px tab adds
                // 100.
                scrollToTab(position, (int) (positionOffset * selectedTitle.getWidth()));
            }
            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // During a drag or settle, onPageScrolled already moves the underline and the scroll.
            // Updating here only when idle avoids snapping mid-animation.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                tabStrip.getChildAt(i).setSelected(position == i);
            }
            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageSelected(position);
            }
        }
    }

    /**
     * Row of tab views that draws the selection indicator under the selected tab, sliding it
     * toward the next tab by the pager's scroll offset.
     */
    private static class SlidingTabStrip extends LinearLayout {
        private static final int SELECTED_INDICATOR_THICKNESS_DIPS = 3;
        private static final int DEFAULT_SELECTED_INDICATOR_COLOR = 0xFF33B5E5;

        private final int selectedIndicatorThickness;
        private final Paint selectedIndicatorPaint = new Paint();
        private int[] indicatorColors = {DEFAULT_SELECTED_INDICATOR_COLOR};
        private int selectedPosition;
        private float selectionOffset;

        SlidingTabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw when it has nothing of its own to draw; this flag makes
            // onDraw run for the underline.
            setWillNotDraw(false);
            selectedIndicatorThickness = (int) (SELECTED_INDICATOR_THICKNESS_DIPS * getResources().getDisplayMetrics().density);
        }

        void setSelectedIndicatorColors(int... colors) {
            indicatorColors = colors;
            invalidate();
        }

        void onViewPagerPageChanged(int position, float positionOffset) {
            selectedPosition = position;
            selectionOffset = positionOffset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int childCount = getChildCount();
            // An empty color array would make the modulo below divide by zero, so nothing is drawn
            // then.
            if (childCount == 0 || selectedPosition >= childCount || indicatorColors.length == 0) {
                return;
            }
            View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            // Colors repeat by position: with two colors, tab 2 uses the first again.
            int color = indicatorColors[selectedPosition % indicatorColors.length];
            // Interpolation applies whenever the pager sits between two pages (offset above 0),
            // and never past the last tab, which has no next.
            if (selectionOffset > 0f && selectedPosition < childCount - 1) {
                int nextColor = indicatorColors[(selectedPosition + 1) % indicatorColors.length];
                if (color != nextColor) {
                    color = blendColors(nextColor, color, selectionOffset);
                }
                View nextTitle = getChildAt(selectedPosition + 1);
                // E.g. offset 0.25 between lefts 0 and 200 gives 0.25*200 + 0.75*0 = 50.
                left = (int) (selectionOffset * nextTitle.getLeft() + (1.0f - selectionOffset) * left);
                right = (int) (selectionOffset * nextTitle.getRight() + (1.0f - selectionOffset) * right);
            }
            selectedIndicatorPaint.setColor(color);
            int height = getHeight();
            // The underline sits on the strip's bottom edge, selectedIndicatorThickness pixels
            // tall.
            canvas.drawRect(left, height - selectedIndicatorThickness, right, height, selectedIndicatorPaint);
        }

        private static int blendColors(int color1, int color2, float ratio) {
            float inverse = 1f - ratio;
            // ratio weights color1, so 0.25 gives a quarter of color1 and three quarters of
            // color2. Color.rgb yields an opaque result, dropping any alpha.
            return Color.rgb((int) (Color.red(color1) * ratio + Color.red(color2) * inverse),
                    (int) (Color.green(color1) * ratio + Color.green(color2) * inverse),
                    (int) (Color.blue(color1) * ratio + Color.blue(color2) * inverse));
        }
    }
}
