package com.privebex.android.truetarget.repository;

import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.privebex.android.truetarget.domain.Vehicle;

/**
 * Local store for book valuations. Each single save takes its own VIN argument, past or MMR, next
 * to the vehicle.
 */
public interface LocalBookValuationRepository extends
    BookValuationRepository {

    /**
     * Saves valuation for an auction vehicle to local store
     *
     * @param vehicle
     * @param pastVin
     */
    public void saveAuctionValuation(AuctionVehicle vehicle, String pastVin);

    /**
     * Saves valuation to local store
     *
     * @param vehicle
     * @param mmrVin
     */
    public void saveValuation(Vehicle vehicle, String mmrVin);

    /**
     * Saves valuations to local store
     *
     * @param vehicle
     */
    public void saveValuations(Vehicle vehicle);
}
