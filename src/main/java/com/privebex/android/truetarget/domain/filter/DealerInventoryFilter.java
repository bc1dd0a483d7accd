/*
 * Builds one filter per dealer of a user and matches vehicles by dealer id. A filter with no
 * dealer is labelled "Master Account" and includes every vehicle. Drilling down from any dealer
 * filter offers the condition filters.
 */
package com.privebex.android.truetarget.domain.filter;

import com.privebex.android.truetarget.domain.Dealer;
import com.privebex.android.truetarget.domain.InventoryVehicle;
import com.privebex.android.truetarget.domain.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class DealerInventoryFilter extends InventoryFilter {
    
    private Dealer dealer;

    public static InventoryFilterSet getFilterSet(User user) {
        
        List<Dealer> dealers = user.getDealers();
        List<DealerInventoryFilter> filters = new ArrayList<DealerInventoryFilter>(dealers.size() + 1);
        // The master entry is added, first in the list, unless the user has exactly one dealer.
        // Three dealers give four filters, one dealer gives one filter, and zero dealers give only
        // the master filter.
        if (dealers.size() != 1) {
            filters.add(new DealerInventoryFilter(null));
        }
        
        for (Dealer dealer : dealers) {
            filters.add(new DealerInventoryFilter(dealer));
        }
        
        InventoryFilterSet filterSet = new InventoryFilterSet();
        filterSet.setLabel("Dealers");
        filterSet.setFilters(filters);
        
        return filterSet;
    }

    public DealerInventoryFilter(Dealer dealer) {
        super(dealer != null ? dealer.getName() : "Master Account");
        this.dealer = dealer;
    }

    @Override
    public boolean isIncluded(InventoryVehicle vehicle) {
        // Compares the dealer's id to the vehicle's dealer id with equals, so the dealer's id must
        // not be null; a vehicle with a null dealer id matches only the master filter.
        return dealer == null || dealer.getEid().equals(vehicle.getDealerEid());
    }
    
    @Override
    public List<InventoryFilterSet> getFilterSets(Collection<InventoryVehicle> vehicles) {
        return Arrays.asList(ConditionInventoryFilter.getFilterSet(vehicles));
    }

    public Dealer getDealer() {
        return dealer;
    }
}
