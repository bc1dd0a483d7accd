package com.privebex.android.truetarget.repository;

import com.privebex.android.truetarget.domain.Vehicle;

/**
 * The save takes the VIN as a separate argument from the vehicle.
 */
public interface LocalACVTrackerRepository extends ACVTrackerRepository {

    /**
     * Saves ACV tracker list to local store
     *
     * @param vehicle
     * @param vin
     */
    public void saveACVTrackerList(Vehicle vehicle, String vin);
}
