/*
 * Pull-to-refresh container for a buy/sell list layout that tracks one ListView per filter under
 * the literal keys "buy", "sell" and "all", plus the current filter, which starts as "all". The
 * refresh gesture may start only while the list for the current filter has position 0 as its first
 * visible row. Slots not set through setBuySellListView are filled on demand with the list found
 * by the platform list id.
 */
package com.privebex.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.viewholder.ViewHolder;

public class BuySellListSwipeRefreshView extends SwipeRefreshLayout
{
    /////////////////////////////
    // -- private variables -- //
    /////////////////////////////

    private Context    context;
    private ListView   buySellListViewAll;
    private ListView   buySellListViewBuy;
    private ListView   buySellListViewSell;
    private ViewHolder ui;

    private String currentFilter = "all";


    /////////////////////////////
    // -- public interfaces -- //
    /////////////////////////////

    public BuySellListSwipeRefreshView( Context context )
    {
        super( context );
        init( context, null );
    }

    public BuySellListSwipeRefreshView( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        init( context, attrs );
    }

    public boolean onInterceptTouchEvent( MotionEvent event ){
        return !canChildScrollUp() && super.onInterceptTouchEvent( event );
    }

    public boolean canChildScrollUp() {
        // Each null slot is filled lazily from the inflated layout, so all three may end up as the
        // same list.
        if( buySellListViewBuy == null )
        {
            buySellListViewBuy = (ListView) findViewById( android.R.id.list );
        }
        if( buySellListViewSell == null )
        {
            buySellListViewSell = (ListView) findViewById( android.R.id.list );
        }
        if( buySellListViewAll == null )
        {
            buySellListViewAll = (ListView) findViewById( android.R.id.list );
        }

        // Filter comparison is exact and case-sensitive, and currentFilter must not be null.
        if( currentFilter.equals( "buy" ) ){
            return buySellListViewBuy.getFirstVisiblePosition() != 0;
        }
        else if( currentFilter.equals( "sell" ) )
        {
            return buySellListViewSell.getFirstVisiblePosition() != 0;
        }
        else if( currentFilter.equals( "all" ) )
        {
            return buySellListViewAll.getFirstVisiblePosition() != 0;
        }
        else
        {
            // An unknown filter, for example "Buy", reports that nothing can scroll up, so the
            // refresh gesture is allowed.
            return false;
        }
    }

    public void setBuySellListView( String mode, ListView lv )
    {
        // The checks are independent, and a mode matching none of the three keys leaves every slot
        // unchanged.
        if( mode.equals( "buy" ) )
        {
            buySellListViewBuy = lv;
        }
        if( mode.equals( "sell" ) )
        {
            buySellListViewSell = lv;
        }
        if( mode.equals( "all" ) )
        {
            buySellListViewAll = lv;
        }
    }

    public void setCurrentFilter( String currentFilter )
    {
        this.currentFilter = currentFilter;
    }

    ///////////////////////////////
    // -- private interfaces -- //
    ///////////////////////////////

    private void init( Context context, AttributeSet attrs )
    {

        this.context = context;
        LayoutInflater.from( context ).inflate( R.layout.buy_sell_layout, this, true );
        ui = new ViewHolder( this );
    }
}
