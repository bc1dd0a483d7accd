/*
 * Top of the inventory filter tree: it narrows vehicles by dealer and opens two sets, a
 * find-vehicles set followed by the reports set.
 */
package com.privebex.android.truetarget.domain.filter;

import android.content.Context;

import com.privebex.android.helper.DealerHelper;
import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.domain.InventoryVehicle;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class RootInventoryFilter extends InventoryFilter {
    private Context context;
    private DealerHelper dealerHelper;

    public RootInventoryFilter(Context context) {
        super(context.getString(R.string.inventory));

        this.context = context;
        dealerHelper = new DealerHelper(context);
    }

    @Override
    public boolean isIncluded(InventoryVehicle vehicle) {
        // The dealer setting is read on every call, so a change takes effect without rebuilding
        // the filter. With an empty setting or master view, every vehicle passes; otherwise only
        // vehicles whose dealer id equals the setting pass.
        String dealerEid = dealerHelper.getNewAppraisalDealerSetting();
        return dealerEid.isEmpty() || dealerHelper.isMasterView() || dealerEid.equals(vehicle.getDealerEid());
    }

    @Override
    public List<InventoryFilterSet> getFilterSets(Collection<InventoryVehicle> inventory) {
        InventoryFilterSet reportsFilterSet = ReportsInventoryFilter.getFilterSet(context);
        InventoryFilterSet findFilterSet = FindVehiclesInventoryFilter.getFilterSet(context);
        return Arrays.asList(findFilterSet, reportsFilterSet);
    }
}
