package com.privebex.android.truetarget.repository;

import com.privebex.android.truetarget.domain.Vehicle;

/**
 * ACV tracker lookup for a vehicle. It yields only a boolean, not the list.
 */
public interface ACVTrackerRepository {

    /**
     * Gets ACV tracker list for vehicle
     *
     * @param vehicle
     * @param computeMode
     */
    public boolean getACVTrackerList(Vehicle vehicle, String computeMode);
}
