package com.privebex.android.truetarget.repository;

import com.privebex.android.truetarget.domain.PricingDataSource;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.domain.pricing.RetailComparableVehicle;

/**
 * Local pricing reports, one per data source. The per-source getter and the all-reports getter
 * both return only booleans.
 */
public interface LocalPricingReportRepository extends
    PricingReportRepository {

    /**
     * Saves pricing report for a vehicle to local store
     *
     * @param vehicle
     * @param dataSource
     */
    public boolean savePricingReport(Vehicle vehicle, PricingDataSource dataSource);

    /**
     * Retrieve pricing report for a vehicle based on pricing data source
     *
     * @param vehicle
     * @param dataSource
     */
    public boolean getPricingReportForSource(Vehicle vehicle,
            PricingDataSource dataSource);

    /**
     * Retrieve all pricing reports for a vehicle
     *
     * @param vehicle
     */
    public boolean getPricingReports(Vehicle vehicle);

    /**
     * Saves price histories to local store
     *
     * @param comparable
     */
    public boolean savePriceHistories(RetailComparableVehicle comparable);

}
