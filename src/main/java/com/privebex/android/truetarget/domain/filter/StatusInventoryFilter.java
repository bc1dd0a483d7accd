/*
 * Offers three status filters: active, in progress and wholesale. Each includes a vehicle whose
 * status equals its own and whose condition fits the condition selected in preferences. Choosing a
 * status leads on to the make filter set.
 */
package com.privebex.android.truetarget.domain.filter;

import android.content.Context;

import com.privebex.android.helper.Prefs;
import com.privebex.android.truetarget.domain.InventoryStatus;
import com.privebex.android.truetarget.domain.InventoryVehicle;
import com.privebex.android.truetarget.domain.VehicleCondition;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class StatusInventoryFilter extends InventoryFilter {
    private Context context;
    private InventoryStatus status;
    private String conditionFilter;

    public static InventoryFilterSet getFilterSet(Collection<InventoryVehicle> inventory, Context context) {
        InventoryFilterSet statusFilterSet = new InventoryFilterSet();
        statusFilterSet.setLabel("Status");
        statusFilterSet.setFilters(Arrays.<InventoryFilter>asList(
            new StatusInventoryFilter("Active", InventoryStatus.ACTIVE, context),
            new StatusInventoryFilter("In Progress", InventoryStatus.INPROGRESS, context),
            new StatusInventoryFilter("Wholesale", InventoryStatus.WHOLESALE, context)
        ));

        return statusFilterSet;
    }

    public StatusInventoryFilter(String label, InventoryStatus status, Context context) {
        super(label);

        this.context = context;
        this.status = status;
        // The condition preference is read once at construction, with "New" as the default.
        // setConditionFilter can replace it later, including with null.
        conditionFilter = Prefs.get(context).getString("inventory.selected_filter", "New");
    }

    @Override
    public boolean isIncluded(InventoryVehicle vehicle) {
        InventoryStatus inventoryStatus = vehicle.getStatus();

        // A null condition filter turns off the condition check, so only the status must match.
        if (conditionFilter == null) {
            return status == inventoryStatus;
        }
        String condition = vehicle.getCondition() == null ? null : vehicle.getCondition().id();
        // The id comparison here ignores case. "Used" and "Demo" also accept any condition in the
        // matching group set, so a filter of "Demo" passes a vehicle whose condition is in
        // VehicleCondition.demoSet() even when its id differs.
        return status == inventoryStatus &&
                (
                        conditionFilter.equalsIgnoreCase(condition) ||
                        (conditionFilter.equalsIgnoreCase("Used") && VehicleCondition.usedSet().contains(VehicleCondition.valueOfId(condition))) ||
                        (conditionFilter.equalsIgnoreCase("Demo") && VehicleCondition.demoSet().contains(VehicleCondition.valueOfId(condition)))
                );
    }

    @Override
    public List<InventoryFilterSet> getFilterSets(Collection<InventoryVehicle> inventory) {
        return Arrays.asList(MakeInventoryFilter.getFilterSet(inventory));
    }

    public void setConditionFilter(String conditionFilter) {
        this.conditionFilter = conditionFilter;
    }
}
