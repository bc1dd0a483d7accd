package com.privebex.android.truetarget.repository;

import com.privebex.android.truetarget.domain.Vehicle;

/**
 * Adds a save for user options. It returns a boolean.
 */
public interface LocalOptionsRepository extends OptionsRepository {

    /**
     * Saves user options to local store
     *
     * @param vehicle
     */
    public boolean saveOptions(Vehicle vehicle);
}
