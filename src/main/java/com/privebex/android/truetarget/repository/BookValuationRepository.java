package com.privebex.android.truetarget.repository;

import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.privebex.android.truetarget.domain.Vehicle;

import java.util.List;

/**
 * Book valuation lookups. Both methods take the vehicle to value and return only a boolean.
 */
public interface BookValuationRepository {

    /**
     * Gets book valuations for vehicle
     *
     * @param vehicle
     * @param bookIds
     */
    public boolean getValuations(Vehicle vehicle, List<String> bookIds);

    /**
     * Gets valuations for an auction vehicle by VIN
     *
     * @param vehicle
     * @param pastVin
     */
    public boolean getAuctionValuationsByVin(AuctionVehicle vehicle, String pastVin);

}
