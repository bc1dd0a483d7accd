/*
 * Base for providers that show a pricing report as a table of region prices at the vehicle's
 * mileage. The table also receives the region whose price is closest to the vehicle's cost.
 * Subclasses fill pricingReport and either vehicle or auctionVehicle before asking for the table.
 */
package com.privebex.android.truetarget.valuesprovider.pricingreport;

import android.content.Context;
import android.view.View;

import com.privebex.android.helper.StringFormatHelper;
import com.privebex.android.truetarget.domain.AppraisalVehicle;
import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.privebex.android.truetarget.domain.InventoryVehicle;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.domain.pricing.PricingRegion;
import com.privebex.android.truetarget.domain.pricing.PricingReport;
import com.privebex.android.truetarget.valuesprovider.BaseValuesProvider;

import java.util.HashMap;
import java.util.Map;

public abstract class PricingReportValuesProvider extends BaseValuesProvider {

    protected PricingReport pricingReport;
    protected Vehicle vehicle;
    /**
     * Supplies the mileage only when vehicle is null; no closest region is computed in that case.
     */
    protected AuctionVehicle auctionVehicle;

    protected PricingReportValuesProvider(Context context) {
        super(context);
    }

    /**
     * Picks the region with a positive price nearest forCost, with prices truncated to int. The
     * first region wins ties, and NONE is returned if no price is positive. Example: cost 10000
     * with prices 9500, 11000 and 0 gives diffs 500 and 1000, so the 9500 region wins.
     */
    protected PricingRegion getClosestPricingRegion(int forCost, int mileage) {
        PricingRegion identifiedRegion = PricingRegion.NONE;
        int minPriceDiff = Integer.MAX_VALUE;
        for (PricingRegion pricingRegion : getPricingRegions()) {
            double regionPrice = pricingReport.getPricingRegionPrice(pricingRegion, mileage);
            if (regionPrice > 0 && Math.abs(forCost - (int)regionPrice) < minPriceDiff) {
                minPriceDiff = Math.abs(forCost - (int)regionPrice);
                identifiedRegion = pricingRegion;
            }
        }

        return identifiedRegion;
    }

    protected View getPricingRegionTable() {
        Map<String, CharSequence> pairs = new HashMap<String,CharSequence>();
        int pricingRegionMileage;
        if (vehicle != null) {
            pricingRegionMileage = vehicle.getMileage();
        }
        else {
            pricingRegionMileage = auctionVehicle.getMileage();
        }
        for (PricingRegion pricingRegion : getPricingRegions()) {
            // NONE is skipped so it gets no row.
            if (!pricingRegion.equals(PricingRegion.NONE)) {
                double regionPrice = pricingReport.getPricingRegionPrice(pricingRegion, pricingRegionMileage);
                CharSequence priceDisplay = StringFormatHelper.formatPriceWithNAForZero(regionPrice);
                pairs.put(pricingRegion.label(context), priceDisplay);
            }
        }

        PricingRegion closestPricingRegion = PricingRegion.NONE;
        if (vehicle != null) {
            // Inventory vehicles use total cost. Any other vehicle is cast to AppraisalVehicle and
            // uses bid plus recondition price, so it must be one. The sum is truncated to int.
            int forCost = (int)((vehicle instanceof InventoryVehicle) ?
                    (double)((InventoryVehicle)vehicle).getTotalCost() :
                    ((AppraisalVehicle)vehicle).getBidPrice(context) + ((AppraisalVehicle)vehicle).getReconditionPrice(context));
            closestPricingRegion = getClosestPricingRegion(forCost, pricingRegionMileage);
        }

        View pricingRegionTable = createPricingRegionTable(pairs, closestPricingRegion);
        return pricingRegionTable;
    }

}
