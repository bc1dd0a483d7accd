/*
 * Gets the central appraisal recommendation for one appraisal vehicle. When the vehicle is not yet
 * marked as synced, it asks the remote repository and saves the result locally on success;
 * otherwise it reads the local copy. The Boolean returned comes from whichever repository call
 * decided the outcome.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.AppraisalVehicle;
import com.privebex.android.truetarget.repository.LocalAppraisalCentralRepository;
import com.privebex.android.truetarget.repository.RemoteAppraisalCentralRepository;
import com.privebex.android.truetarget.repository.Repository;

public class SyncAppraisalCentralRecommendationTask extends BackgroundAsyncTask<AppraisalVehicle, Void, Boolean> {

    private RemoteAppraisalCentralRepository remoteAppraisalCentralRepository;
    private LocalAppraisalCentralRepository localAppraisalCentralRepository;

    public SyncAppraisalCentralRecommendationTask() {
        TAG = "SyncAppraisalCentralRecommendationTask";
    }

    public void call(AppraisalVehicle vehicle) {
        execute(vehicle);
    }

    @Override
    protected Boolean doInBackground(AppraisalVehicle... params) {
        Log.v(TAG, "doInBackground");
        // Only the first vehicle passed is processed.
        AppraisalVehicle vehicle = params[0];

        // A remote failure returns false without any local save or local read.
        if(!vehicle.isCentralAppraisalSynced()) {
            boolean returnVal = getRemoteAppraisalCentralRepository().getRecommendation(vehicle);
            if(returnVal) {
                getLocalAppraisalCentralRepository().saveCentralAppraisal(vehicle, true);
            }
            return returnVal;
        } else {
            // On this path no network call is made.
            return getLocalAppraisalCentralRepository().getCentralAppraisal(vehicle);
        }
    }

    /**
     * Repositories are created on first use and kept in the fields for the task's lifetime, so
     * each path builds only the repositories it needs.
     */
    protected RemoteAppraisalCentralRepository getRemoteAppraisalCentralRepository() {
        if(remoteAppraisalCentralRepository == null) {
            remoteAppraisalCentralRepository = Repository.getInstance(RemoteAppraisalCentralRepository.class, TrueTargetApplication.getContext());
        }
        return remoteAppraisalCentralRepository;
    }

    protected LocalAppraisalCentralRepository getLocalAppraisalCentralRepository() {
        if(localAppraisalCentralRepository == null) {
            localAppraisalCentralRepository = Repository.getInstance(LocalAppraisalCentralRepository.class, TrueTargetApplication.getContext());
        }
        return localAppraisalCentralRepository;
    }
}
