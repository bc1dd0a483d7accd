package com.privebex.android.truetarget.repository;

import com.privebex.android.truetarget.domain.AppraisalVehicle;

/**
 * Central appraisal lookup for an appraisal. It reports only a boolean.
 */
public interface CentralAppraisalRepository {

    /**
     * Get Central Appraisal for a given appraisal
     *
     * @param vehicle
     */
    public boolean getCentralAppraisal(AppraisalVehicle vehicle);
}
