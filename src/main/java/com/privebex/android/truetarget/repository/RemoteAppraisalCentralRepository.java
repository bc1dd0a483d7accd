/*
 * Adds three recommendation calls for an AppraisalVehicle to AppraisalCentralRepository: get,
 * accept and post a request. Only acceptRecommendation returns a String; the other two return a
 * boolean.
 */
package com.privebex.android.truetarget.repository;

import com.privebex.android.truetarget.domain.AppraisalVehicle;

public interface RemoteAppraisalCentralRepository extends AppraisalCentralRepository {

    boolean getRecommendation(AppraisalVehicle vehicle);

    String acceptRecommendation(AppraisalVehicle vehicle);

    boolean postRecommendationRequest(AppraisalVehicle vehicle);

}
