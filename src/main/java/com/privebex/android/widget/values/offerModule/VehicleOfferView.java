/*
 * Shows one vehicle's offer inside a section: construction inflates a layout holding a view stub
 * and applies an optional title from attributes, and setVehicle inflates the stub, then fills the
 * title and offer values through the view holder. The vehicle is kept so refresh can replay
 * setVehicle with it. Progress indicator calls go to the section title view.
 */
package com.privebex.android.widget.values.offerModule;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;

import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.Refreshable;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.viewholder.ViewHolder;

public class VehicleOfferView extends LinearLayout implements Refreshable {

    private Context context;
    private ViewHolder ui;
    private Vehicle vehicle;

    public VehicleOfferView(Context context) {
        super(context);
        init(context, null);
    }

    public VehicleOfferView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public VehicleOfferView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true adds the inflated views as children of this layout, so the view holder
        // built next can find them by id.
        inflater.inflate(R.layout.vehicle_offer_view_stub, this, true);
        ui = new ViewHolder(this);
        applyCustomAttributes(attrs);
    }

    private void applyCustomAttributes(AttributeSet attrs) {
        if (attrs != null) {
            // Only index 0 of the styleable is read, as the title text; recycle has to come after
            // that read.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SectionTitleView);
            if (a != null) {
                ui.getSectionTitleView(R.id.section_title).setTitle(a.getString(0));
                a.recycle();
            }
        }
    }

    public void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;

        // Inflating replaces the stub in the tree, so findViewById returns null on later calls and
        // the check keeps the stub from being inflated twice.
        ViewStub viewStub = (ViewStub) findViewById(R.id.vehicle_offer_stub);
        if (viewStub != null) {
            viewStub.inflate();
        }

        // When reports are not synced, visibility, title and values are left as they were.
        if (vehicle.isLocalRetailPricingReportsSynced()) {
            setVisibility(View.VISIBLE);
            setTitle(vehicle);
            setOfferValuesView(vehicle);
        }
    }

    private void setTitle(Vehicle vehicle) {
        // The same section_title id is fetched as an OfferTitleView here and as its
        // SectionTitleView base for the progress calls.
        ui.getOfferTitleView(R.id.section_title).setVehicleTitle(vehicle);
    }

    private void setOfferValuesView(Vehicle vehicle) {
        ui.getOfferValuesView(R.id.offer_values).setVehicle(vehicle);
    }


    public OfferValuesViewNew getOfferValuesView() {
        return ui.getOfferValuesView(R.id.offer_values);
    }

    @Override
    public void refresh() {
        // Replays setVehicle with the stored vehicle, which is null until setVehicle has been
        // called once.
        setVehicle(vehicle);
    }

    @Override
    public void sync() {

    }

    @Override
    public void startProgressIndicator() {
        ui.getSectionTitleView(R.id.section_title).startProgressIndicator();
    }

    @Override
    public void stopProgressIndicator() {
        ui.getSectionTitleView(R.id.section_title).stopProgressIndicator();
    }

}
