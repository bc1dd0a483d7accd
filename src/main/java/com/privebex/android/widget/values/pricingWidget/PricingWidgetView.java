/*
 * Pricing section holding a title, a values grid and a footer, whose content sits in a view stub
 * inflated on first use. Each public entry point inflates the stub if it is still present, makes
 * the section visible, and passes the data to the values view; title and footer get the inventory
 * vehicle or null. Only the inventory vehicle is stored, so refresh replays that path alone. The
 * colour setters inflate the stub too, so they can be called before any data is set.
 */
package com.privebex.android.widget.values.pricingWidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;

import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.Refreshable;
import com.privebex.android.truetarget.domain.AppraisalTransition;
import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.privebex.android.truetarget.domain.InventoryVehicle;
import com.privebex.android.truetarget.viewholder.ViewHolder;

public class PricingWidgetView extends LinearLayout implements Refreshable {

    private Context context;
    private ViewHolder ui;
    private InventoryVehicle vehicle;

    public PricingWidgetView(Context context) {
        super(context);
        init(context, null);
    }

    public PricingWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PricingWidgetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true adds the layout as children of this view; the stub's own content
        // appears only when an entry point inflates it.
        inflater.inflate(R.layout.pricing_widget_stub, this, true);
        ui = new ViewHolder(this);
        applyCustomAttributes(attrs);
    }

    /**
     * Only index 0 of the styleable is read as the title text, and recycle follows that read.
     */
    private void applyCustomAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SectionTitleView);
            if (a != null) {
                ui.getSectionTitleView(R.id.section_title).setTitle(a.getString(0));
                a.recycle();
            }
        }
    }

    /**
     * Defaults useRed to true, which keeps the colours already set on the values view.
     */
    public void setVehicle(InventoryVehicle vehicle) {
        setVehicle(vehicle, true);
    }

    public void setVehicle(InventoryVehicle vehicle, boolean useRed)
    {
        this.vehicle = vehicle;

        // Inflating replaces the stub, so findViewById returns null afterwards and the check stops
        // a second inflate; the same guard opens each method that reaches the values view.
        if (findViewById(R.id.pricing_widget_stub) != null) {
            ((ViewStub)findViewById(R.id.pricing_widget_stub)).inflate();
        }

        setVisibility(View.VISIBLE);
        setTitle(vehicle);
        setPricingValues(vehicle, useRed);
        setFooter(vehicle);
    }

    /**
     * The values view keeps this colour until a later setVehicle with useRed false overwrites it
     * with black.
     */
    public void setAdvertisedPricePositiveColor(int color) {

        if (findViewById(R.id.pricing_widget_stub) != null) {
            ((ViewStub)findViewById(R.id.pricing_widget_stub)).inflate();
        }

        ui.getPricingWidgetValuesView(R.id.pricing_widget_values).setAdvertisedPricePositiveColor(color);
    }

    public void setRetailPricePositiveColor(int color) {

        if (findViewById(R.id.pricing_widget_stub) != null) {
            ((ViewStub)findViewById(R.id.pricing_widget_stub)).inflate();
        }

        ui.getPricingWidgetValuesView(R.id.pricing_widget_values).setRetailPricePositiveColor(color);
    }

    public void setAppraisalVehicle(AppraisalTransition appraisalTransition) {

        if (findViewById(R.id.pricing_widget_stub) != null) {
            ((ViewStub)findViewById(R.id.pricing_widget_stub)).inflate();
        }

        setVisibility(View.VISIBLE);
        // Title and footer take an inventory vehicle, so null is passed; neither one reads it.
        setTitle(null);
        setAppraisalPricingValues(appraisalTransition);
        setFooter(null);
    }

    public void setAuctionVehicle(AuctionVehicle auctionVehicle) {

        if (findViewById(R.id.pricing_widget_stub) != null) {
            ((ViewStub)findViewById(R.id.pricing_widget_stub)).inflate();
        }

        setVisibility(View.VISIBLE);
        setTitle(null);
        // The argument type picks the AuctionVehicle overload of setAppraisalPricingValues at
        // compile time.
        setAppraisalPricingValues(auctionVehicle);
        setFooter(null);
    }

    private void setTitle(InventoryVehicle vehicle) {
        ui.getPricingWidgetTitleView(R.id.section_title).setVehicleTitle(vehicle);
    }

    private void setPricingValues(InventoryVehicle vehicle, boolean useRed) {
        ui.getPricingWidgetValuesView(R.id.pricing_widget_values).setVehicle(vehicle, useRed);
    }

    /**
     * Unlike the entry points above, this public method does not inflate the stub first.
     */
    public void setAppraisalPricingValues(AppraisalTransition appraisalTransition) {
        ui.getPricingWidgetValuesView(R.id.pricing_widget_values)
                .setAppraisalVehicle(appraisalTransition);
    }

    public void setAppraisalPricingValues(AuctionVehicle auctionVehicle) {
        ui.getPricingWidgetValuesView(R.id.pricing_widget_values)
                .setAuctionVehicle(auctionVehicle);
    }

    private void setFooter(InventoryVehicle vehicle) {
       ui.getPricingWidgetFooterView(R.id.section_footer).setPricingWidgetFooter(vehicle);
    }

    /**
     * Replays the inventory path with the stored vehicle and useRed true. Appraisal and auction
     * data are not stored, so if the stored vehicle is null the section turns visible but the
     * values view hides itself.
     */
    @Override
    public void refresh() {
        setVehicle(vehicle);
    }

    @Override
    public void sync() {
    }

    @Override
    public void startProgressIndicator() {
        // Looks up the same section_title id as the title, through its SectionTitleView base.
        ui.getSectionTitleView(R.id.section_title).startProgressIndicator();
    }

    @Override
    public void stopProgressIndicator() {
        ui.getSectionTitleView(R.id.section_title).stopProgressIndicator();
    }
}
