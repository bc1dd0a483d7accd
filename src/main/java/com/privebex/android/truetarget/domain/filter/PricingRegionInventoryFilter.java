/*
 * Offers five filters, one per pricing region from very high to very low. A filter includes a
 * vehicle when its region matches, its status is active or in progress, and its condition fits the
 * condition chosen in preferences. Picking a region leads on to the make filter set.
 */
package com.privebex.android.truetarget.domain.filter;

import android.content.Context;

import com.privebex.android.helper.Prefs;
import com.privebex.android.truetarget.domain.InventoryStatus;
import com.privebex.android.truetarget.domain.InventoryVehicle;
import com.privebex.android.truetarget.domain.VehicleCondition;
import com.privebex.android.truetarget.domain.pricing.PricingRegion;

import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;

public class PricingRegionInventoryFilter extends InventoryFilter {
    private PricingRegion region;
    private EnumSet<InventoryStatus> statusSet;
    private String conditionFilter;

    public static InventoryFilterSet getFilterSet(Collection<InventoryVehicle> inventory, Context context) {
        InventoryFilterSet filterSet = new InventoryFilterSet();
        filterSet.setLabel("Price Relative to Market");
        filterSet.setFilters(Arrays.<InventoryFilter>asList(
            new PricingRegionInventoryFilter(PricingRegion.VERY_HIGH, context),
            new PricingRegionInventoryFilter(PricingRegion.HIGH, context),
            new PricingRegionInventoryFilter(PricingRegion.TARGET, context),
            new PricingRegionInventoryFilter(PricingRegion.LOW, context),
            new PricingRegionInventoryFilter(PricingRegion.VERY_LOW, context)
        ));

        return filterSet;
    }

    public PricingRegionInventoryFilter(PricingRegion region, Context context) {
        // The region's localized label becomes the filter's label.
        super(region.label(context));

        this.region = region;
        this.statusSet = EnumSet.of(InventoryStatus.ACTIVE, InventoryStatus.INPROGRESS);
        // The preference is read once here, so a filter keeps the condition that was selected when
        // it was built. "New" is used when none is stored.
        this.conditionFilter = Prefs.get(context).getString("inventory.selected_filter", "New");
    }

    @Override
    public boolean isIncluded(InventoryVehicle vehicle) {
        // A vehicle without a condition yields a null id, which the plain equals below never
        // matches.
        String condition = vehicle.getCondition() == null ? null : vehicle.getCondition().id();
        InventoryStatus status = vehicle.getStatus();
        // Wholesale vehicles never pass, since only active and in-progress statuses are kept. The
        // plain id comparison is case-sensitive. A filter of "Used" or "Demo", in any case, also
        // accepts every condition in that group, so "used" passes a vehicle whose condition is in
        // VehicleCondition.usedSet().
        return
            vehicle.getPricingRegion() == region &&
            statusSet.contains(status) &&
            (
                conditionFilter.equals(condition) ||
                (conditionFilter.equalsIgnoreCase("Used") && VehicleCondition.usedSet().contains(VehicleCondition.valueOfId(condition))) ||
                (conditionFilter.equalsIgnoreCase("Demo") && VehicleCondition.demoSet().contains(VehicleCondition.valueOfId(condition)))
            );
    }

    @Override
    public List<InventoryFilterSet> getFilterSets(Collection<InventoryVehicle> inventory) {
        // Drills down into the make filter set built from the same inventory.
        return Arrays.asList(MakeInventoryFilter.getFilterSet(inventory));
    }
}
