/*
 * Declares pricing-report calls on a RetailComparableVehicle, each returning a boolean: a
 * price-history lookup and two setters that take the vehicle plus an explicit value for the VIN
 * and dealer watch flags.
 */
package com.privebex.android.truetarget.repository;

import com.privebex.android.truetarget.domain.pricing.RetailComparableVehicle;

public interface PricingReportRepository {

    boolean getPriceHistories(RetailComparableVehicle vehicle);

    boolean setVinWatched(RetailComparableVehicle vehicle, boolean setValue);

    boolean setDealerWatched(RetailComparableVehicle vehicle, boolean setValue);

}
