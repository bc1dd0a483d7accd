package com.privebex.android.truetarget.repository;

import com.privebex.android.truetarget.domain.AppraisalVehicle;

/**
 * Besides getRecommendation, implementers must also provide getCentralAppraisal. The parent
 * interface does not declare it.
 */
public interface LocalAppraisalCentralRepository extends
        AppraisalCentralRepository {

    /**
     * Gets Appraisal Central for the specified vehicle
     *
     * @param vehicle
     */
    public boolean getCentralAppraisal(AppraisalVehicle vehicle);

    /**
     * Saves central appraisal to local store
     *
     * @param vehicle
     * @param updateSentPic
     */
    public void saveCentralAppraisal(AppraisalVehicle vehicle, boolean updateSentPic);

    /**
     * Updates central appraisal in local store
     *
     * @param vehicle
     */
    public void updateCentralAppraisal(AppraisalVehicle vehicle);
}
