/*
 * Builds the reports menu, with one filter per report, each identified by its localized label. The
 * market-price report is offered only when no dealer uses basic inventory. isIncluded and
 * getFilterSets both compare the stored label against the string resources on every call to decide
 * which report an instance is, so the label must be exactly the resource text. The missing-photo
 * and missing-price reports drill into a missing-value set built from condition and status
 * filters; the others drill into status, age or pricing-region sets.
 */
package com.privebex.android.truetarget.domain.filter;

import android.content.Context;

import com.privebex.android.helper.DealerHelper;
import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.domain.InventoryStatus;
import com.privebex.android.truetarget.domain.InventoryVehicle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ReportsInventoryFilter extends InventoryFilter {
    /**
     * The context is kept to resolve the resource strings that identify the report.
     */
    Context context;
    String label;

    public static InventoryFilterSet getFilterSet(Context context) {
        InventoryFilterSet filterSet = new InventoryFilterSet();
        filterSet.setLabel(context.getString(R.string.reports));
        DealerHelper dealerHelper = new DealerHelper(context);

        // The list is wrapped in an ArrayList because Arrays.asList has a fixed size, and the add
        // below would throw.
        List<InventoryFilter> filters = new ArrayList<InventoryFilter>(Arrays.asList(
            new ReportsInventoryFilter(context.getString(R.string.missing_photos), context),
            new ReportsInventoryFilter(context.getString(R.string.missing_prices), context),
            new ReportsInventoryFilter(context.getString(R.string.status), context),
            new ReportsInventoryFilter(context.getString(R.string.aging), context)
        ));

        if (!dealerHelper.isAnyDealerBasicInventory()) {
            filters.add(new ReportsInventoryFilter(context.getString(R.string.price_relative_to_market), context));
        }

        filterSet.setFilters(filters);

        return filterSet;
    }

    public ReportsInventoryFilter(String label, Context context) {
        super(label);

        this.context = context;
        this.label = label;
    }

    @Override
    public boolean isIncluded(InventoryVehicle vehicle) {
        InventoryStatus status = vehicle.getStatus();

        // A vehicle is missing photos when its picture count is zero, and missing a price when its
        // selling price is zero.
        if (label.equals(context.getString(R.string.missing_photos))) {
            return vehicle.getNumberPictures() == 0;
        } else if (label.equals(context.getString(R.string.missing_prices))) {
            return vehicle.getPriceSelling() == 0;
        } else if (label.equals(context.getString(R.string.status))) {
            return true;
        } else if (label.equals(context.getString(R.string.aging))) {
            return true;
        } else if (label.equals(context.getString(R.string.price_relative_to_market))) {
            // The market-price report leaves out wholesale vehicles.
            return status != InventoryStatus.WHOLESALE;
        }

        // Any other label includes everything.
        return true;
    }

    @Override
    public List<InventoryFilterSet> getFilterSets(Collection<InventoryVehicle> inventory) {
        if (label.equals(context.getString(R.string.missing_photos)) || label.equals(context.getString(R.string.missing_prices))) {
            InventoryFilterSet conditionFilters = ConditionInventoryFilter.getFilterSet(inventory);
            InventoryFilterSet statusFilters = StatusInventoryFilter.getFilterSet(inventory, context);
            // Condition and status filters are merged into one list, in that order, and handed to
            // the missing-value set. The boolean tells it whether the report is about photos
            // (true) or prices (false).
            List<InventoryFilter> filters = new ArrayList<InventoryFilter>(5);
            filters.addAll(conditionFilters.getFilters());
            filters.addAll(statusFilters.getFilters());
            return Collections.singletonList(MissingValueInventoryFilter.getFilterSet(filters, label.equals(context.getString(R.string.missing_photos)), context));
        } else if (label.equals(context.getString(R.string.status))) {
            return Collections.singletonList(StatusInventoryFilter.getFilterSet(inventory, context));
        } else if (label.equals(context.getString(R.string.aging))) {
            return Collections.singletonList(AgeInventoryFilter.getFilterSet(inventory, context));
        } else if (label.equals(context.getString(R.string.price_relative_to_market))) {
            return Collections.singletonList(PricingRegionInventoryFilter.getFilterSet(inventory, context));
        } else {
            // Unknown labels have no drill-down.
            return Collections.emptyList();
        }
    }
}
