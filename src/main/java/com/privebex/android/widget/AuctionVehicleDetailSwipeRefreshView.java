/*
 * Pull-to-refresh container for a vehicle detail layout whose scroll view holds two cards of
 * label/value rows about an auction vehicle. init inflates the layout, caches each row and hides
 * both cards. setRunListVehicle then shows the cards and fills every row from the vehicle's
 * physical auction and vehicle data, putting a not-available string in place of missing text. The
 * refresh gesture may start only while the scroll view's vertical offset is 0.
 */
package com.privebex.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.privebex.android.helper.StringFormatHelper;
import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.domain.RunListVehicle;
import com.privebex.android.truetarget.viewholder.ViewHolder;

public class AuctionVehicleDetailSwipeRefreshView extends SwipeRefreshLayout
{
    /////////////////////////////
    // -- private variables -- //
    /////////////////////////////

    private ViewHolder ui;

    private CardView auctionInformationCV;
    private DSStaticTextPairView saleDateTPV;
    private DSStaticTextPairView locationTPV;
    private DSStaticTextPairView sellerTPV;

    private DSStaticTextPairView laneTPV;
    private DSStaticTextPairView runTPV;

    private CardView additionalInformationCV;
    private DSStaticTextPairView gradeTPV;
    private DSStaticTextPairView conditionTPV;
    private DSStaticTextPairView transmissionTPV;
    private DSStaticTextPairView fuelTypeTPV;


    /////////////////////////////
    // -- public interfaces -- //
    /////////////////////////////

    public AuctionVehicleDetailSwipeRefreshView( Context context )
    {
        super( context );
        init( context, null );
    }

    public AuctionVehicleDetailSwipeRefreshView( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        init( context, attrs );
    }

    public boolean onInterceptTouchEvent( MotionEvent event) {
        // Interception is refused while the scroll view is scrolled down, so a downward drag
        // scrolls the content back up before any refresh can begin.
        return !canChildScrollUp() && super.onInterceptTouchEvent(event);
    }

    public boolean canChildScrollUp() {
        return ui.getScrollView( R.id.vehicle_detail_scroll_view ).getScrollY() != 0;
    }

    ///////////////////////////////
    // -- private interfaces -- //
    ///////////////////////////////

    private void init( Context context, AttributeSet attrs )
    {
        LayoutInflater.from( context ).inflate( R.layout.auction_vehicle_vdp, this, true );
        ui = new ViewHolder( this );

        auctionInformationCV = (CardView) ui.getView( R.id.auction_information_cv );
        saleDateTPV = (DSStaticTextPairView) ui.getView( R.id.sale_date_tpv );
        locationTPV = (DSStaticTextPairView) ui.getView( R.id.auction_location_tpv );
        // Location and seller rows allow their right-hand text to span several lines.
        locationTPV.setMultilineRightText();
        sellerTPV = (DSStaticTextPairView) ui.getView( R.id.seller_tpv );
        sellerTPV.setMultilineRightText();
        laneTPV = (DSStaticTextPairView) ui.getView( R.id.lane_tpv );
        runTPV = (DSStaticTextPairView) ui.getView( R.id.run_tpv );

        additionalInformationCV = (CardView) ui.getView( R.id.additional_information_cv );
        gradeTPV = (DSStaticTextPairView) ui.getView( R.id.grade_tpv );
        conditionTPV = (DSStaticTextPairView) ui.getView( R.id.condition_tpv );
        transmissionTPV = (DSStaticTextPairView) ui.getView( R.id.transmission_tpv );
        fuelTypeTPV = (DSStaticTextPairView) ui.getView( R.id.fuel_type_tpv );

        // Both cards stay hidden until setRunListVehicle receives a vehicle.
        auctionInformationCV.setVisibility( View.GONE );
        additionalInformationCV.setVisibility( View.GONE );
    }

    private String getValue( String value )
    {
        // A null or empty value, for example "", is replaced by the R.string.na text; any other
        // string passes through unchanged.
        return ( value == null || value.length() == 0 ) ? getContext().getString( R.string.na ) : value;
    }

    public void setRunListVehicle( RunListVehicle runListVehicle )
    {
        // A null vehicle returns early and leaves the cards as they were, which is hidden after
        // init.
        if( runListVehicle == null )
        {
            return;
        }

        auctionInformationCV.setVisibility( View.VISIBLE );
        // The sale date goes through StringFormatHelper.formatDate rather than getValue, so it
        // gets no not-available substitution here.
        String saleDateString = StringFormatHelper.formatDate( getContext(), runListVehicle.getPhysicalAuction().getSaleDate() );
        saleDateTPV.setRightText( saleDateString );
        locationTPV.setRightText( getValue( runListVehicle.getPhysicalAuction().getAuctionLocation() ) );
        // Each row reads through getPhysicalAuction, and this one also through getSeller; both
        // must return non-null objects for the method to finish.
        sellerTPV.setRightText( getValue( runListVehicle.getPhysicalAuction().getSeller().getName() ) );

        laneTPV.setRightText( getValue( runListVehicle.getPhysicalAuction().getLaneNumber() ) );
        runTPV.setRightText( getValue( runListVehicle.getPhysicalAuction().getRunNumber() ) );

        additionalInformationCV.setVisibility( View.VISIBLE );
        gradeTPV.setRightText( getValue( runListVehicle.getPhysicalAuction().getVehicleGrade() ) );
        // The last three rows read from getVehicle instead of the physical auction.
        conditionTPV.setRightText( getValue( runListVehicle.getVehicle().getCondition() ) );
        transmissionTPV.setRightText( getValue( runListVehicle.getVehicle().getTransmission() ) );
        fuelTypeTPV.setRightText( getValue( runListVehicle.getVehicle().getFuelType() ) );
    }
}
