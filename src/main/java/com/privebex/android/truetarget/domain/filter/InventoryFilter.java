/*
 * Abstract base for inventory filters. Each filter has a label and an image resource id, with -1
 * meaning none. Subclasses decide membership in isIncluded and supply the follow-up filter sets
 * for drilling down in getFilterSets. filter keeps the matching vehicles in the input's iteration
 * order, and getFilterEffect counts them.
 */
package com.privebex.android.truetarget.domain.filter;

import com.privebex.android.truetarget.domain.InventoryVehicle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class InventoryFilter {

    private String label;
    private int imageResourceId;
    
    public InventoryFilter(String label) {
        this.label = label;
        // -1 marks a filter with no image.
        this.imageResourceId = -1;
    }
    
    public InventoryFilter(String label, int imageResourceId) {
        this.label = label;
        this.imageResourceId = imageResourceId;
    }
    
    public abstract boolean isIncluded(InventoryVehicle vehicle);
    
    public abstract List<InventoryFilterSet> getFilterSets(
            Collection<InventoryVehicle> vehicles);
    
    /**
     * Builds the whole filtered list only to count it, so each call costs one pass over every
     * vehicle.
     */
    public int getFilterEffect(Collection<InventoryVehicle> vehicles) {
        List<InventoryVehicle> filtered = filter(vehicles);
        return filtered.size();
    }
    
    public List<InventoryVehicle> filter(Collection<InventoryVehicle> vehicles) {
        // Sizing the list to the input means adding matches never forces it to grow.
        List<InventoryVehicle> results = new ArrayList<InventoryVehicle>(vehicles.size());
        for (InventoryVehicle vehicle : vehicles) {
            if (isIncluded(vehicle)) {
                results.add(vehicle);
            }
        }
        
        return results;
    }

    public String getLabel() {
        return label;
    }
    
    public void setLabel(String label) {
        this.label = label;
    }
    
    public int getImageResourceId() {
		return imageResourceId;
	}

	public void setImageResourceId(int imageResourceId) {
		this.imageResourceId = imageResourceId;
	}
}
