/*
 * Filters the inherited comparables of a retail report into filteredComparables and supplies
 * counts and choices for building filters. The getFilterEffect counts scan only
 * filteredComparables. getFilterOptions reads the unfiltered comparables.
 */
package com.privebex.android.truetarget.domain.pricing;

import com.privebex.android.truetarget.domain.PricingDataSource;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class RetailPricingReport extends PricingReport<RetailComparableVehicle> {

	@Override
	public String getLogo() {
		if (source == PricingDataSource.AUTOTRADER_CARS) {
			return "autotrader_cars_logo";
		} else if (source == PricingDataSource.EBAY) {
			return "ebay_logo";
		} else {
			return null;
		}
	}
	
	/**
	 * A vehicle is kept only if every filter contains it, so an empty filter list keeps them all.
	 * A null comparables list leaves the previous filtered list untouched.
	 */
	public void filterByFeature(PricingReportSettings settings) {
		
		if (comparables != null) {
		
			filteredComparables = new ArrayList<RetailComparableVehicle>(comparables.size());
			
			VEHICLE:
			for (RetailComparableVehicle comparable : comparables) {
				
				for (PricingReportFilter filter : settings.getFilters()) {
					
					if (!filter.contains(comparable)) {
						continue VEHICLE;
					}
					
				}
				
				filteredComparables.add(comparable);
				
			}
			
			formula = null;
		
		}
		
	}
	
	/**
	 * One filter object is counted twice, first with value -1 and then with value 1, so counts[0]
	 * and counts[1] hold the two results in that order.
	 */
	public int[] getFilterEffect(int featureOrColumn, String column) {
		
		int[] counts = new int[2];
		
		PricingReportFilter filter = new PricingReportFilter(featureOrColumn, column, -1);
		
		counts[0] = getFilterEffect(filter);
		
		filter.setValue(1);
		
		counts[1] = getFilterEffect(filter);
		
		return counts;
		
	}
	
	/**
	 * Returns 0 until filterByFeature has built filteredComparables.
	 */
	public int getFilterEffect(PricingReportFilter filter) {
		
		int count = 0;
		
		if (filteredComparables != null) {
			for (RetailComparableVehicle vehicle : filteredComparables) {
				if (filter.contains(vehicle)) {
					count++;
				}
			}
		}
		
		return count;
		
	}
	
	/**
	 * Any code other than 1 to 4 yields an empty set. The getters replace a missing value with
	 * "Unavailable", so that word can appear among the options.
	 */
	public Set<String> getFilterOptions(int filter) {
		
		HashSet<String> options = new HashSet<String>();
		
		if (comparables != null) {

			switch (filter) {
			
			// Features
			case 1:
			
				for (RetailComparableVehicle vehicle : comparables) {
					options.addAll(vehicle.getFeatures());
				}
				
				break;
				
			// Drivetrain
			case 2:
				
				for (RetailComparableVehicle vehicle : comparables) {
					options.add(vehicle.getDrivetrainFeature());
				}
				
				break;
			// Transmission
			case 3:
				
				for (RetailComparableVehicle vehicle : comparables) {
					options.add(vehicle.getTransmissionFeature());
				}
				
				break;
			// Trim
			case 4:
				
				for (RetailComparableVehicle vehicle : comparables) {
					options.add(vehicle.getTrimFeature());
				}
				
				break;
				
			}
			
		}
		
		return options;
		
	}

}
