/*
 * Reports whether an appraisal evaluation is available for a vehicle. Once the vehicle says its
 * evaluation is synced, only local storage is read. Otherwise the remote repository is asked, and
 * if it reports an evaluation, that evaluation is saved locally. Both repositories are resolved on
 * first use and cached in fields.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.AppraisalVehicle;
import com.privebex.android.truetarget.repository.LocalVehicleRepository;
import com.privebex.android.truetarget.repository.RemoteVehicleRepository;
import com.privebex.android.truetarget.repository.Repository;

public class SyncEvaluationTask extends BackgroundAsyncTask<AppraisalVehicle, Void, Boolean> {
    private RemoteVehicleRepository remoteVehicleRepository;
    private LocalVehicleRepository localVehicleRepository;

    public SyncEvaluationTask() {
        TAG = "SyncEvaluationTask";
    }

    public void call(AppraisalVehicle vehicle) {
        execute(vehicle);
    }

    protected Boolean doInBackground(AppraisalVehicle... args) {
        Log.v(TAG, "doInBackground");

        AppraisalVehicle vehicle = args[0];
        // The vehicle's synced flag picks the source: false makes a remote call, and true reads
        // local storage with no network call.
        if (!vehicle.isAppraisalEvaluationSynced()) {
            boolean hasEvaluation = getRemoteVehicleRepository().getEvaluation(vehicle);
            // The local save happens only when the remote call returned true. That same boolean
            // becomes the task result whether or not anything was saved.
            if (hasEvaluation) {
                getLocalVehicleRepository().saveAppraisalEvaluation(vehicle);
            }

            return hasEvaluation;
        }
        else {
            // The local repository's boolean is returned unchanged as the task result.
            return getLocalVehicleRepository().getAppraisalEvaluation(vehicle);
        }
    }

    protected RemoteVehicleRepository getRemoteVehicleRepository() {
        if (remoteVehicleRepository == null) {
            remoteVehicleRepository = Repository.getInstance(RemoteVehicleRepository.class, TrueTargetApplication.getContext());
        }
        return remoteVehicleRepository;
    }

    /**
     * Resolved on the first call and cached, like the remote repository getter.
     */
    protected LocalVehicleRepository getLocalVehicleRepository() {
        if (localVehicleRepository == null) {
            localVehicleRepository = Repository.getInstance(LocalVehicleRepository.class, TrueTargetApplication.getContext());
        }

        return localVehicleRepository;
    }
}
