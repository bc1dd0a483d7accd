/*
 * Section title for the pricing widget; constructors pass through to the base title view, and
 * setVehicleTitle sets one fixed heading without reading the vehicle, so the null passed by the
 * appraisal and auction paths does no harm.
 */
package com.privebex.android.widget.values.pricingWidget;

import android.content.Context;
import android.util.AttributeSet;

import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.widget.values.SectionTitleView;

public class PricingWidgetTitleView extends SectionTitleView {

    public PricingWidgetTitleView(Context context) {
        super(context);
    }

    public PricingWidgetTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PricingWidgetTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /*
     * Stamps in the pricing title; the vehicle is not used.
     */
    public void setVehicleTitle(Vehicle vehicle) {
        setTitle("PRICING");
    }
}
