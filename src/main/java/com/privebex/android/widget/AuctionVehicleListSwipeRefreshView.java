/*
 * Pull-to-refresh container that inflates the auctions list layout into itself and starts a
 * refresh only when SwipeRefreshLayout's own canChildScrollUp check reports the content cannot
 * scroll up.
 */
package com.privebex.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.privebex.android.truetarget.R;

public class AuctionVehicleListSwipeRefreshView extends SwipeRefreshLayout
{
    /////////////////////////////
    // -- public interfaces -- //
    /////////////////////////////

    public AuctionVehicleListSwipeRefreshView( Context context )
    {
        super( context );
        init( context, null );
    }

    public AuctionVehicleListSwipeRefreshView( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        init( context, attrs );
    }

    public boolean onInterceptTouchEvent( MotionEvent event ){
        // canChildScrollUp here is the inherited SwipeRefreshLayout check; a true result stops
        // interception and leaves the drag to the child.
        return !canChildScrollUp() && super.onInterceptTouchEvent( event );
    }

    ///////////////////////////////
    // -- private interfaces -- //
    ///////////////////////////////

    private void init( Context context, AttributeSet attrs )
    {
        LayoutInflater.from( context ).inflate( R.layout.auctions_list_layout, this, true );
    }
}
