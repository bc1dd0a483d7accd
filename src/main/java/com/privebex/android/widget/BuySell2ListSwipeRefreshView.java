/*
 * Pull-to-refresh container for the buy/sell list layout that keeps one ListView slot per tab,
 * keyed by the names BuySell2TabUtil returns for BUY, SELL and ALL, plus the current filter name.
 * The refresh gesture may start only while the list for the current filter shows position 0 as its
 * first visible row. init points all three slots at the single inflated list, and
 * setBuySellListView can later replace any slot.
 */
package com.privebex.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.privebex.android.helper.BuySell2TabUtil;
import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.viewholder.ViewHolder;

public class BuySell2ListSwipeRefreshView extends SwipeRefreshLayout {
    /////////////////////////////
    // -- private variables -- //
    /////////////////////////////

    private Context context;
    private ListView buySellListViewAll;
    private ListView buySellListViewBuy;
    private ListView buySellListViewSell;
    private ViewHolder ui;

    /**
     * Compared with equals, so it must not be null; it starts as the ALL tab's name.
     */
    private String currentFilter;

    /////////////////////////////
    // -- public interfaces -- //
    /////////////////////////////

    public BuySell2ListSwipeRefreshView(Context context) {
        super(context);

        init(context, null);
    }

    public BuySell2ListSwipeRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public boolean onInterceptTouchEvent(MotionEvent event){
        return !canChildScrollUp() && super.onInterceptTouchEvent(event);
    }

    public boolean canChildScrollUp() {
        // Any filter that matches neither the BUY nor the SELL name falls back to the all-tab
        // list.
        if(currentFilter.equals(BuySell2TabUtil.BUY.getName(context))) {
            return buySellListViewBuy.getFirstVisiblePosition() != 0;
        } else if(currentFilter.equals(BuySell2TabUtil.SELL.getName(context))) {
            return buySellListViewSell.getFirstVisiblePosition() != 0;
        } else {
            return buySellListViewAll.getFirstVisiblePosition() != 0;
        }
    }

    public void setBuySellListView(String mode, ListView lv) {
        if(mode.equals(BuySell2TabUtil.BUY.getName(context))) {
            buySellListViewBuy = lv;
        } else if(mode.equals(BuySell2TabUtil.SELL.getName(context))) {
            buySellListViewSell = lv;
        } else {
            buySellListViewAll = lv;
        }
    }

    public void setCurrentFilter(String currentFilter) {
        this.currentFilter = currentFilter;
    }

    ///////////////////////////////
    // -- private interfaces -- //
    ///////////////////////////////

    private void init(Context context, AttributeSet attrs)
    {
        LayoutInflater.from(context).inflate(R.layout.buy_sell_2_layout, this, true);
        this.context = context;
        currentFilter = BuySell2TabUtil.ALL.getName(context);

        ui = new ViewHolder(this);
        buySellListViewAll = ui.getListView(android.R.id.list);
        // Buy and sell share the all-tab list until setBuySellListView gives them their own, so
        // every slot holds a list right after init.
        buySellListViewBuy = buySellListViewAll;
        buySellListViewSell = buySellListViewAll;
    }
}
