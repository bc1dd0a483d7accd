/*
 * Provides a set holding a single filter, with the set label and the filter label both taken from
 * string resources. The filter includes every vehicle that has a condition, whatever the status
 * given to its constructor. Drilling down from it offers filters by make.
 */
package com.privebex.android.truetarget.domain.filter;

import android.content.Context;

import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.domain.InventoryStatus;
import com.privebex.android.truetarget.domain.InventoryVehicle;
import com.privebex.android.truetarget.domain.VehicleCondition;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class FindVehiclesInventoryFilter extends InventoryFilter {
    
    InventoryStatus status;
    String label;
    
    public static InventoryFilterSet getFilterSet(Context context) {

        InventoryFilterSet filterSet = new InventoryFilterSet();
        filterSet.setLabel(context.getString(R.string.find_vehicles));
        filterSet.setFilters(Collections.<InventoryFilter>singletonList(
                new FindVehiclesInventoryFilter(context.getString(R.string.make_model), InventoryStatus.ACTIVE)));
        
        return filterSet;
    }
    
    public FindVehiclesInventoryFilter(String label, InventoryStatus status) {
        super(label);
        this.label = label;
        // Stored along with the label; the inclusion test reads neither of them.
        this.status = status;
    }

    @Override
    public boolean isIncluded(InventoryVehicle vehicle) {
        VehicleCondition condition = vehicle.getCondition();
        // Vehicles with a null condition are left out, and all other vehicles pass.
        return condition != null;
    }

    @Override
    public List<InventoryFilterSet> getFilterSets(
            Collection<InventoryVehicle> vehicles) {
        return Arrays.asList(MakeInventoryFilter.getFilterSet(vehicles));
    }
}
