/*
 * Builds one filter per distinct make and includes the vehicles of that make. Makes are merged and
 * sorted ignoring case, and vehicles without a make are grouped under a single-space key that
 * isIncluded matches again. The set label comes from the application context's string resources.
 * Drilling down from a make offers the model filters for that make.
 */
package com.privebex.android.truetarget.domain.filter;

import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.InventoryVehicle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MakeInventoryFilter extends InventoryFilter {
    
    private String make;

    public static InventoryFilterSet getFilterSet(Collection<InventoryVehicle> vehicles) {
        // With case-insensitive ordering, "Ford" and "FORD" share one key. The first spelling seen
        // becomes the label, and values come out in alphabetical order ignoring case.
        Map<String, MakeInventoryFilter> filters = new TreeMap<String, MakeInventoryFilter>(String.CASE_INSENSITIVE_ORDER);
        for (InventoryVehicle vehicle : vehicles) {
        	String make;
        	if(vehicle.getMake() != null){
        		make = vehicle.getMake();
        	}else{
        		make = " ";
        	}
        	// The first vehicle seen for a key creates its filter, and later vehicles of the same
        	// make add nothing.
        	if (!filters.containsKey(make)) {
                filters.put(make, new MakeInventoryFilter(make));
            }
        }
        
        InventoryFilterSet filterSet = new InventoryFilterSet();
        filterSet.setLabel(TrueTargetApplication.getContext().getString(R.string.make));
        filterSet.setFilters(new ArrayList<MakeInventoryFilter>(filters.values()));
        
        return filterSet;
    }
    
    public MakeInventoryFilter(String make) {
        super(make);
        this.make = make;
    }
    
    @Override
    public boolean isIncluded(InventoryVehicle vehicle) {
    	if(vehicle.getMake() != null){
    		// This comparison ignores case, matching how getFilterSet merges makes.
    		return make.equalsIgnoreCase(vehicle.getMake());
    	}else{
    		// Vehicles without a make match only the single-space filter.
    		return make.equals(" ");
    	}
    }
    
    @Override
    public List<InventoryFilterSet> getFilterSets(
            Collection<InventoryVehicle> vehicles) {
        return Arrays.asList(ModelInventoryFilter.getFilterSet(vehicles, make));
    }
}
