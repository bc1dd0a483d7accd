/*
 * Adds one call that takes a PricingDataSource, a Vehicle, a zip code and an includeHistory flag,
 * and returns a boolean.
 */
package com.privebex.android.truetarget.repository;

import com.privebex.android.truetarget.domain.PricingDataSource;
import com.privebex.android.truetarget.domain.Vehicle;

public interface RemotePricingReportRepository extends PricingReportRepository {

    boolean getPricingReportForSource(PricingDataSource source, Vehicle vehicle, String zip, boolean includeHistory);

}
