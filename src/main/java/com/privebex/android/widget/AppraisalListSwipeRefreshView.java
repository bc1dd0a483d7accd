/*
 * Pull-to-refresh container for the appraisals list layout, which it inflates into itself. It lets
 * the refresh gesture start only while the list's first visible row is position 0. It also holds
 * back setRefreshing calls made before the first measure pass, applying the last requested value
 * once onMeasure first runs.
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

public class AppraisalListSwipeRefreshView extends SwipeRefreshLayout
{
    /////////////////////////////
    // -- private variables -- //
    /////////////////////////////

    private Context    context;
    private ListView   appraisalListView;
    private ViewHolder ui;
    /**
     * Set once by the first onMeasure; before that, setRefreshing only records its argument in
     * mPreMeasureRefreshing.
     */
    private boolean    mMeasured = false;
    private boolean    mPreMeasureRefreshing = false;


    /////////////////////////////
    // -- public interfaces -- //
    /////////////////////////////

    public AppraisalListSwipeRefreshView( Context context )
    {
        super( context );
        init( context, null );
    }

    public AppraisalListSwipeRefreshView( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        init( context, attrs );
    }

    public boolean onInterceptTouchEvent( MotionEvent event ){
        // Returning false while the list can scroll up keeps the gesture with the list, so pulling
        // down scrolls it instead of starting a refresh.
        return !canChildScrollUp() && super.onInterceptTouchEvent( event );
    }

    public boolean canChildScrollUp() {
        if( appraisalListView == null )
        {
            // Found lazily on first use, by the platform list id in the inflated layout.
            appraisalListView = (ListView) findViewById( android.R.id.list );
        }
        return appraisalListView.getFirstVisiblePosition() != 0;
    }

    @Override
    public void onMeasure( int w, int h )
    {
        super.onMeasure( w, h );
        if( !mMeasured )
        {
            mMeasured = true;
            // Replays the pending value: for example, setRefreshing(true) called before layout is
            // stored as true and applied here.
            setRefreshing( mPreMeasureRefreshing );
        }
    }

    @Override
    public void setRefreshing( boolean refreshing )
    {
        if( mMeasured )
        {
            super.setRefreshing( refreshing );
        }
        else
        {
            mPreMeasureRefreshing = refreshing;
        }
    }


    ///////////////////////////////
    // -- private interfaces -- //
    ///////////////////////////////

    private void init( Context context, AttributeSet attrs )
    {

        this.context = context;
        LayoutInflater.from( context ).inflate( R.layout.appraisals, this, true );
        ui = new ViewHolder( this );
    }
}
