/*
 * Shows pricing for one vehicle as the pricing-region table from PricingReportValuesProvider, on a
 * single page.
 */
package com.privebex.android.truetarget.valuesprovider.pricingreport;

import android.content.Context;
import android.view.View;

import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.domain.pricing.PricingReport;
import com.privebex.android.truetarget.valuesprovider.valuation.ValuesProvider;

public class eBayValuesProvider extends PricingReportValuesProvider implements ValuesProvider {



    /**
     * Stores the report and vehicle that getPricingRegionTable reads; auctionVehicle is left
     * unset.
     */
    public eBayValuesProvider(Context context, PricingReport pricingReport, Vehicle vehicle) {
        super(context);
        this.pricingReport = pricingReport;
        this.vehicle = vehicle;
    }

    @Override
    public View getPage(int position) {
        // Position is ignored; each call builds a new table.
        return getPricingRegionTable();
    }

    @Override
    public void setSelectedPageIndex(int position) {

    }

    @Override
    public int getSelectedPageIndex() {
        return 0;
    }

    @Override
    public int getCount() {
        // One page only, matching the no-op selection methods.
        return 1;
    }

}
