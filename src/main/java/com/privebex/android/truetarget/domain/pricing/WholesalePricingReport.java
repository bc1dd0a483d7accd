/*
 * Filters wholesale comparables by auction region. filterByRegionInContext picks a region from the
 * current user's settings, or null, and passes it to filterByRegion, which rebuilds
 * filteredComparables and clears formula.
 */
package com.privebex.android.truetarget.domain.pricing;

import android.content.Context;
import android.content.SharedPreferences;

import com.privebex.android.helper.Prefs;
import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.Region;

import java.util.ArrayList;

public class WholesalePricingReport extends PricingReport<WholesaleComparableVehicle> {
	
	@Override
	public String getLogo() {
		return "auction_net_logo";
	}
	
	/**
	 * The application context must be a TrueTargetApplication. The filter flag defaults to on, and
	 * the region label defaults to "Texas".
	 */
	public void filterByRegionInContext(Context context) {
		
		TrueTargetApplication ttApp = (TrueTargetApplication)context.getApplicationContext();
		SharedPreferences preferences = new Prefs(context).getPreferences();
		SharedPreferences auctionPreferences = context.getSharedPreferences("SettingsActivity" + ttApp.getUser_2().getEid(), 0);
		
		if (preferences.getBoolean("auction_net.filter_by_region", true)) {
			String userRegion = auctionPreferences.getString("auction_net.region" + ttApp.getUser_2().getEid(), "Texas");
			Region region = Region.valueOfLabel(userRegion);
			filterByRegion(region);
		} else {
			filterByRegion(null);
		}
		
	}
	
	
	/**
	 * A null region keeps every vehicle. Otherwise a vehicle is kept only if its region equals the
	 * region's auctionNetCode, so a vehicle with a null region is dropped.
	 */
	public void filterByRegion(Region region) {
		
		if (comparables != null) {
		
			filteredComparables = new ArrayList<WholesaleComparableVehicle>(comparables.size());
			
			for (WholesaleComparableVehicle vehicle : comparables) {
				
				if (region != null && !region.auctionNetCode().equals(vehicle.getRegion())) {
					continue;
				}
				
				filteredComparables.add(vehicle);
				
			}
			
			formula = null;
		
		}
		
	}

}
