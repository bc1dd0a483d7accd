/*
 * Inflates transfer_vehicle_information_view into a vertical LinearLayout and wraps itself in a
 * ViewHolder, whose getView looks up child views by id. setVehicle then copies four
 * InventoryVehicle values into the right-hand text of DSStaticTextPairView rows. The two color
 * fields pass through getValue first.
 */
package com.privebex.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.domain.InventoryVehicle;
import com.privebex.android.truetarget.viewholder.ViewHolder;

/**
 * Vehicle information card of the transfer screen: mileage, exterior and interior color, and age
 * in stock of the vehicle being transferred.
 */
public class TransferVehicleInformationView extends LinearLayout {
    private ViewHolder ui;

    public TransferVehicleInformationView(Context context) {
        super(context);
        init(context);
    }

    public TransferVehicleInformationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Orientation is set in code, so the inflated rows stack vertically whichever constructor
        // ran.
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.transfer_vehicle_information_view, this, true);
        // The ViewHolder is built only after inflation so its lookups reach the inflated children.
        ui = new ViewHolder(this);
    }

    /**
     * vehicle must not be null. Mileage uses the vehicle's display string and age goes through
     * String.valueOf, so only the two colors get the na fallback.
     */
    public void setVehicle(InventoryVehicle vehicle) {
        ((DSStaticTextPairView) ui.getView(R.id.transfer_mileage_tpv)).setRightText(vehicle.getMileageDisplay());
        ((DSStaticTextPairView) ui.getView(R.id.transfer_exterior_color_tpv)).setRightText(getValue(vehicle.getExteriorColor()));
        ((DSStaticTextPairView) ui.getView(R.id.transfer_interior_color_tpv)).setRightText(getValue(vehicle.getInteriorColor()));
        ((DSStaticTextPairView) ui.getView(R.id.transfer_age_tpv)).setRightText(String.valueOf(vehicle.getAge()));
    }

    private String getValue(String value) {
        // Null or empty values display the "na" string resource instead.
        return (value == null || value.length() == 0) ? getContext().getString(R.string.na) : value;
    }
}
