/*
 * Includes vehicles whose condition belongs to a given set of conditions. getFilterSet builds four
 * such filters, for new, used, certified and demo stock, under the label "Condition", each taking
 * its set from VehicleCondition. Drilling down from any of them offers filters by make across the
 * given vehicles.
 */
package com.privebex.android.truetarget.domain.filter;

import com.privebex.android.truetarget.domain.InventoryVehicle;
import com.privebex.android.truetarget.domain.VehicleCondition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;

public class ConditionInventoryFilter extends InventoryFilter {
    
    private EnumSet<VehicleCondition> conditions;

    public static InventoryFilterSet getFilterSet(Collection<InventoryVehicle> vehicles) {
        
    	ConditionInventoryFilter newFilter = new ConditionInventoryFilter("New Inventory", VehicleCondition.newSet());
    	ConditionInventoryFilter usedFilter = new ConditionInventoryFilter("Used Inventory", VehicleCondition.usedSet());
    	ConditionInventoryFilter certifiedFilter = new ConditionInventoryFilter("Certified Inventory", VehicleCondition.certifiedSet());
        ConditionInventoryFilter demoFilter = new ConditionInventoryFilter("Demo Inventory", VehicleCondition.demoSet());

        // The list grows past its initial capacity of three when the fourth filter is added, and
        // the filters stay in the order they are added.
        List<ConditionInventoryFilter> filters = new ArrayList<ConditionInventoryFilter>(3);
        filters.add(newFilter);
        filters.add(usedFilter);
        filters.add(certifiedFilter);
        filters.add(demoFilter);

        InventoryFilterSet filterSet = new InventoryFilterSet();
        filterSet.setLabel("Condition");
        filterSet.setFilters(filters);
        
        return filterSet;
    }
    
    /**
     * Keeps the given set itself, with no copy, so changing that set after construction changes
     * which vehicles match.
     */
    public ConditionInventoryFilter(String label, EnumSet<VehicleCondition> conditions) {
        super(label);
        this.conditions = conditions;
    }

    @Override
    public boolean isIncluded(InventoryVehicle vehicle) {
        VehicleCondition condition = vehicle.getCondition();
        // A vehicle with no condition is never included.
        return condition != null && conditions.contains(condition);
    }

    @Override
    public List<InventoryFilterSet> getFilterSets(
            Collection<InventoryVehicle> vehicles) {
        return Arrays.asList(MakeInventoryFilter.getFilterSet(vehicles));
    }
}
