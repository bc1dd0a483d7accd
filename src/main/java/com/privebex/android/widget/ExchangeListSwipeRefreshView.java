/*
 * Wraps the exchange list screen in a pull-to-refresh layout by inflating that screen into itself.
 * The refresh gesture is taken only when the list is showing its first item and the current
 * exchange section is "buy".
 */
package com.privebex.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.privebex.android.truetarget.R;

public class ExchangeListSwipeRefreshView extends SwipeRefreshLayout {
    private Context context;
    private ListView exchangeListView;

    public ExchangeListSwipeRefreshView(Context context) {
        super(context);
        initLayout(context, null);
    }

    public ExchangeListSwipeRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context, attrs);
    }

    private void initLayout(Context context, AttributeSet attrs) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.exchange_main, this, true);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The parent may intercept only when the list cannot scroll up, so drags inside a scrolled
        // list go to the list.
        return !canChildScrollUp()
                && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean canChildScrollUp() {
        // The list is looked up once by the platform list id and cached; a layout without that id
        // makes the next line throw. Only the first visible position is checked, so a partly
        // scrolled first item still counts as the top.
        if (exchangeListView == null) {
            exchangeListView = findViewById(android.R.id.list);
        }
        return exchangeListView.getFirstVisiblePosition() != 0;
    }

    public void setCurrentExchangeFragment(String fragmentName)
    {
        // Refresh is enabled only for the exact name "buy"; a null name throws.
        setEnabled(fragmentName.equals("buy"));
    }
}
