/*
 * Wraps existing filters so that each keeps only its own vehicles that are missing photos or a
 * selling price. getFilterSet first sets the static mode flag, then wraps every filter except the
 * one labelled "Certified Inventory", so each wrapper takes that mode. It changes the passed
 * filters in place: it appends " Inventory" to their labels and clears the condition filter on
 * StatusInventoryFilter instances. The set label says missing photos or missing prices, following
 * the flag. Wrappers offer no further drill-down.
 */
package com.privebex.android.truetarget.domain.filter;

import android.content.Context;

import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.domain.InventoryVehicle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class MissingValueInventoryFilter extends InventoryFilter {
    
    private InventoryFilter contextFilter;
    /**
     * The flag is static, so the latest getFilterSet call sets the mode for instances created
     * after it. Each instance keeps the mode it was created with.
     */
    private static boolean isMissingPhotosFilter;
    private final boolean missingPhotos = isMissingPhotosFilter;

    public static InventoryFilterSet getFilterSet(Collection<InventoryFilter> filters, boolean isMissingPhotosFilter,
    		Context context) {

        List<MissingValueInventoryFilter> missingValueFilter = new ArrayList<MissingValueInventoryFilter>(filters.size());
        // The flag must be set before the loop creates the wrappers, because each wrapper copies
        // it in its field initializer.
        MissingValueInventoryFilter.isMissingPhotosFilter = isMissingPhotosFilter;
        
        for (InventoryFilter filter : filters) {
        	// The label test ignores case, so any spelling of "Certified Inventory" is skipped and
        	// gets no wrapper.
        	if (!filter.getLabel().equalsIgnoreCase("Certified Inventory")) {
	        	if (!filter.getLabel().contains(" Inventory")) {
	        		// Renames the caller's own filter, so "Used" becomes "Used Inventory" and a
	        		// label already holding " Inventory" stays as it is. The wrapper then copies
	        		// the new label.
	        		filter.setLabel(filter.getLabel() + " Inventory");
	        	}
	        	if (filter instanceof StatusInventoryFilter) {
	        		((StatusInventoryFilter)filter).setConditionFilter(null);
	        	}
	            missingValueFilter.add(new MissingValueInventoryFilter(filter));
        	}
        }
        
        InventoryFilterSet filterSet = new InventoryFilterSet();
        int id = isMissingPhotosFilter ? R.string.missing_photos : R.string.missing_prices;
        filterSet.setLabel(context.getString(id));
        filterSet.setFilters(missingValueFilter);
        
        return filterSet;
    }

    public MissingValueInventoryFilter(InventoryFilter contextFilter) {
        super(contextFilter.getLabel());
        this.contextFilter = contextFilter;
    }

    @Override
    public boolean isIncluded(InventoryVehicle vehicle) {
    	boolean included;  
    	
       	if (missingPhotos) {
       		
        	// In photo mode, the wrapped filter must accept the vehicle, its media list must be
        	// non-null and empty, and its picture count must be zero. A null media list therefore
        	// excludes the vehicle.
        	included = contextFilter.isIncluded(vehicle) && vehicle.getMediaList() != null 
            		&& vehicle.getMediaList().size() == 0 && vehicle.getNumberPictures() == 0;
            
        }
        else {
        	// In price mode, only a selling price of exactly zero counts as missing.
        	included = contextFilter.isIncluded(vehicle) && vehicle.getPriceSelling() == 0;
        }
        return included;
    }
    
    @Override
    public List<InventoryFilterSet> getFilterSets(
            Collection<InventoryVehicle> vehicles) {
        return Collections.emptyList();
    }
}
