package com.privebex.android.truetarget.repository;

import com.privebex.android.truetarget.domain.AppraisalVehicle;

/**
 * Recommendation lookup for an appraisal. Only a boolean comes back, not the recommendation.
 */
public interface AppraisalCentralRepository {
    /**
     * Gets recommendation for an appraisal
     *
     * @param vehicle
     */
    public boolean getRecommendation(AppraisalVehicle vehicle);
}
