/*
 * Builds one filter per distinct vehicle model and matches vehicles to a model without regard to
 * case. getFilterSet groups the inventory through a case-insensitive map, and each filter it
 * yields is a leaf with no further drill-down sets.
 */
package com.privebex.android.truetarget.domain.filter;

import com.privebex.android.truetarget.domain.InventoryVehicle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ModelInventoryFilter extends InventoryFilter {
    private String model;

    public static InventoryFilterSet getFilterSet(Collection<InventoryVehicle> inventory, String def) {
        // The case-insensitive TreeMap both merges case variants and sorts the filters. For models
        // "Civic", "CIVIC" and "Accord" it yields Accord, then Civic, and keeps the first spelling
        // seen as the label.
        Map<String, ModelInventoryFilter> modelMap = new TreeMap<String, ModelInventoryFilter>(String.CASE_INSENSITIVE_ORDER);
        for (InventoryVehicle vehicle : inventory) {
            String model = vehicle.getModel();
            // Vehicles with a null model get no filter.
            if (model == null || modelMap.containsKey(model)) {
                continue;
            }

            modelMap.put(model, new ModelInventoryFilter(model));
        }

        InventoryFilterSet filterSet = new InventoryFilterSet();
        filterSet.setLabel(def);
        filterSet.setFilters(new ArrayList<InventoryFilter>(modelMap.values()));

        return filterSet;
    }

    public ModelInventoryFilter(String model) {
        super(model);

        this.model = model;
    }

    /**
     * Matching ignores case, so it follows the case-insensitive grouping
     * used in getFilterSet.
     */
    @Override
    public boolean isIncluded(InventoryVehicle vehicle) {
        return model.equalsIgnoreCase(vehicle.getModel());
    }

    @Override
    public List<InventoryFilterSet> getFilterSets(Collection<InventoryVehicle> inventory) {
        // An empty list means choosing a model ends the drill-down.
        return Collections.emptyList();
    }
}
