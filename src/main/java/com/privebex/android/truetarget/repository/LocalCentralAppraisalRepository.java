package com.privebex.android.truetarget.repository;

import com.privebex.android.truetarget.domain.AppraisalVehicle;

/**
 * Adds a save for central appraisals to the lookup.
 */
public interface LocalCentralAppraisalRepository extends
    CentralAppraisalRepository {

    /**
     * Saves central appraisal to local store
     *
     * @param vehicle
     */
    public void saveCentralAppraisal(AppraisalVehicle vehicle);
}
