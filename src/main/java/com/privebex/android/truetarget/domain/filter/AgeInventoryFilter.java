/*
 * Filters inventory vehicles by an age band and by the condition chosen in preferences.
 * getFilterSet builds five inclusive, back-to-back bands under the label "Age". Each filter reads
 * the preference "inventory.selected_filter" once in its constructor, defaulting to "New", so
 * later preference changes do not affect filters that already exist. Drilling down from a band
 * offers filters by make.
 */
package com.privebex.android.truetarget.domain.filter;

import android.content.Context;
import android.content.SharedPreferences;

import com.privebex.android.helper.Prefs;
import com.privebex.android.truetarget.domain.InventoryVehicle;
import com.privebex.android.truetarget.domain.VehicleCondition;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class AgeInventoryFilter extends InventoryFilter {
    
    private int beginRange;
    private int endRange;
    private Context context;
    private String conditionFilter;
    
    public static InventoryFilterSet getFilterSet(Collection<InventoryVehicle> vehicles, Context context) {
        
        AgeInventoryFilter zeroTo14 = new AgeInventoryFilter("0 - 14", 0, 14, context);
        AgeInventoryFilter fifteenTo29 = new AgeInventoryFilter("15 - 29", 15, 29, context);
        AgeInventoryFilter thirtyTo44 = new AgeInventoryFilter("30 - 44", 30, 44, context);
        AgeInventoryFilter fortyFiveTo59 = new AgeInventoryFilter("45 - 59", 45, 59, context);
        // Integer.MAX_VALUE makes the last band open-ended, so any shifted age of 60 or more falls
        // into it.
        AgeInventoryFilter sixtyAndOn = new AgeInventoryFilter("60+", 60, Integer.MAX_VALUE, context);
        
        List<AgeInventoryFilter> filters = Arrays.asList(zeroTo14, fifteenTo29, thirtyTo44, fortyFiveTo59, sixtyAndOn);

        InventoryFilterSet filterSet = new InventoryFilterSet();
        filterSet.setLabel("Age");
        filterSet.setFilters(filters);
        
        return filterSet;
    }

    public AgeInventoryFilter(String label, int beginRange, int endRange, Context context) {
        super(label);
        this.context = context;
        this.beginRange = beginRange;
        this.endRange = endRange;
        SharedPreferences prefs = Prefs.get(context);
        conditionFilter = prefs.getString("inventory.selected_filter", "New");
    }

    @Override
    public boolean isIncluded(InventoryVehicle vehicle) {
        if (vehicle.getCondition() == null) {
            return false;
        }
        String condition = vehicle.getCondition().id();
        // The age is shifted up by one before the range test. A vehicle whose age is 14 becomes 15
        // and falls in "15 - 29", and the "0 - 14" band takes raw ages 0 to 13.
        int age = vehicle.getAge() + 1;
        
        boolean included = true;
        
        // Out-of-range vehicles are dropped before any condition check is made.
        if (age < beginRange || age > endRange) {
            included = false;
        } else if (conditionFilter.equalsIgnoreCase(condition)) {
            included = true;
        } else if (conditionFilter.equalsIgnoreCase("Used") && VehicleCondition.usedSet().contains(VehicleCondition.valueOfId(condition))) {
            included = true;
        } else if (conditionFilter.equalsIgnoreCase("Demo") && VehicleCondition.demoSet().contains(VehicleCondition.valueOfId(condition))) {
            included = true;
        } else {
            included = false;
        }
        
        return included;
    }

    @Override
    public List<InventoryFilterSet> getFilterSets(
            Collection<InventoryVehicle> vehicles) {
        return Arrays.asList(MakeInventoryFilter.getFilterSet(vehicles));
    }
}
