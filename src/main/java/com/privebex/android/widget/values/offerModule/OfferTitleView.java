/*
 * Section title for the vehicle offer module; the constructors pass straight to the base title
 * view, and setting the vehicle title stamps in one fixed heading.
 */
package com.privebex.android.widget.values.offerModule;

import android.content.Context;
import android.util.AttributeSet;

import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.widget.values.SectionTitleView;

public class OfferTitleView extends SectionTitleView {

    public OfferTitleView(Context context) {
        super(context);
    }

    public OfferTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OfferTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The vehicle argument is never read, so every vehicle gets the same heading.
     */
    public void setVehicleTitle(Vehicle vehicle) {
        setTitle("VEHICLE OFFER");
    }
}
