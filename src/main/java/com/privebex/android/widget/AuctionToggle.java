package com.privebex.android.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.TrueTargetApplication;

/**
 * Two-state toggle showing a per-user saved boolean. The code shown reads the preference but never
 * writes it.
 */
public class AuctionToggle extends RelativeLayout
{
    /////////////////////////////
    // -- private variables -- //
    /////////////////////////////

    private Context context;

    // background layouts (off and on backgrounds, toggle circle)
    // we fade between the off background and the on background
    // we manage 1 circle that we move between the off and on positions
    View background_oval_off, background_oval_on;
    View toggleCircle;
    FrameLayout layout;

    // whether we are toggled on or off, essentially
    private Boolean auctionTogglePref;
    // the name of the boolean preference held by SettingsActivity
    private String togglePrefName;
    private SharedPreferences userSettingsPrefs;

    int dimen;

    private Boolean _crossfadeRunning = false;


    public AuctionToggle( Context context )
    {
        this( context, null );
    }

    public AuctionToggle( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        inflater.inflate( R.layout.auction_toggle, this, true );

        // get the saved user auction mode toggle preference
        String performanceMetric = "auction.mode";
        TrueTargetApplication app = (TrueTargetApplication) context.getApplicationContext();
        // The file name and the key both append the user's eid, so each user keeps a separate
        // setting. getUser_2 must be non-null at construction.
        String settingsPrefName = "SettingsActivity" + app.getUser_2().getEid();
        userSettingsPrefs = context.getSharedPreferences( settingsPrefName, Context.MODE_PRIVATE );
        togglePrefName = performanceMetric + app.getUser_2().getEid();
        auctionTogglePref = userSettingsPrefs.getBoolean( togglePrefName, false );

        // set our custom attributes from our xml (set the icon of the left and right states)
        TypedArray a = getContext().obtainStyledAttributes( attrs,R.styleable.AuctionToggle );
        // Read by index: 0 is the left (off) icon and 1 the right (on) icon, following the
        // AuctionToggle styleable order.
        String imageLeftString = a.getString( 0 );
        String imageRightString =  a.getString( 1 );
        a.recycle();

        background_oval_off = findViewById( R.id.background_oval_off );
        background_oval_on = findViewById( R.id.background_oval_on );
        toggleCircle = findViewById( R.id.toggleCircle );

        layout = (FrameLayout) findViewById( com.google.android.material.R.id.layout );

        // set the icon drawables
        if( imageLeftString != null )
        {
            // The name must match an existing drawable. An unknown name gives id 0, which
            // getDrawable rejects.
            int resourceId = getResources().getIdentifier( imageLeftString, "drawable", context.getPackageName() );
            background_oval_off.setBackgroundDrawable( getResources().getDrawable( resourceId ) );
        }
        if( imageRightString != null )
        {
            int resourceId = getResources().getIdentifier( imageRightString, "drawable", context.getPackageName() );
            background_oval_on.setBackgroundDrawable( getResources().getDrawable( resourceId ) );
        }

        // store the movement dimension
        dimen = getResources().getDimensionPixelSize( R.dimen.settings_toggle_width );

        // update the UI with the saved preference state
        setState();
    }

    public void setState()
    {
        // Layout-editor previews keep the inflated default look.
        if ( isInEditMode() )
            return;

        if( auctionTogglePref )
        {
            // set circle background drawable
            toggleCircle.setBackgroundDrawable( context.getResources().getDrawable( R.drawable.auction_circle_on ) );

            // move circle from left to right
            toggleCircle.setX( dimen/2 );

            // fade between off background and on background
            _crossfadeViews( background_oval_off, background_oval_on, 1 );
        }
        else
        {
            // set circle background drawable
            toggleCircle.setBackgroundDrawable( context.getResources().getDrawable( R.drawable.auction_circle_off ) );

            // back to x = 0
            toggleCircle.setX( 0f );

            _crossfadeViews( background_oval_on, background_oval_off, 1 );
        }
    }

    /**
     * Fades end from 0 to 1 while begin fades out, then sets begin GONE. _crossfadeRunning stays
     * true until that end callback.
     */
    private void _crossfadeViews( final View begin, final View end, int duration )
    {
        _crossfadeRunning = true;
        // Alpha is zeroed before the view becomes visible, so end never flashes at full opacity.
        end.setAlpha( 0.0f );
        end.setVisibility( View.VISIBLE );
        ViewPropertyAnimator animator = end.animate().alpha( 1f );
        // A ViewPropertyAnimator listener persists, so clearing it drops any earlier hide-on-end
        // action left on this view.
        animator.setDuration( duration )
                .setListener( null );
        begin.animate()
                .alpha( 0f )
                .setDuration( duration )
                .setListener( new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationEnd( Animator animation )
                    {
                        begin.setVisibility( View.GONE );
                        _crossfadeRunning = false;
                    }
                } );
    }
}
