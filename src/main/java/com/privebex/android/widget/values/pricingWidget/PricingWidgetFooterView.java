/*
 * Footer for the pricing widget; the constructors pass to the base footer view, and setting the
 * footer hides it.
 */
package com.privebex.android.widget.values.pricingWidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.widget.values.SectionFooterView;

public class PricingWidgetFooterView extends SectionFooterView {

    public PricingWidgetFooterView(Context context) {
        super(context);
    }

    public PricingWidgetFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PricingWidgetFooterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * The vehicle is not read, so the appraisal and auction paths can pass null; the footer and
     * its merchandising filter icon are hidden in every case.
     */
    public void setPricingWidgetFooter(Vehicle vehicle) {
        setVisibility(View.GONE);
        hideMerchandisingFilterIcon();
    }
}
