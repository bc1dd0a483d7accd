/*
 * Sends an appraisal's trim style confirmation status to the remote vehicle repository on a
 * background thread. The Integer the repository returns is handed back unchanged as the task
 * result. The repository is created on first use and cached.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.AppraisalVehicle;
import com.privebex.android.truetarget.repository.RemoteVehicleRepository;
import com.privebex.android.truetarget.repository.Repository;

public class TrimStyleConfirmationTask extends BackgroundAsyncTask<AppraisalVehicle, Void, Integer> {

    private RemoteVehicleRepository remoteVehicleRepository;

    public TrimStyleConfirmationTask() { TAG = TrimStyleConfirmationTask.class.getSimpleName(); }

    public void call(AppraisalVehicle vehicle) { execute(vehicle); }

    @Override
    protected Integer doInBackground(AppraisalVehicle... params) {
        Log.i(TAG, "doInBackground");

        AppraisalVehicle appraisal = params[0];
        // Only the first vehicle given to execute is used; the meaning of the returned Integer is
        // set by saveStyleConfirmationStatus.
        return getRemoteVehicleRepository().saveStyleConfirmationStatus(appraisal);
    }

    /**
     * Lazy lookup; being protected, a subclass may override it to supply another repository.
     */
    protected RemoteVehicleRepository getRemoteVehicleRepository() {
        if (remoteVehicleRepository == null) {
            remoteVehicleRepository = Repository.getInstance(RemoteVehicleRepository.class, TrueTargetApplication.getContext());
        }
        return remoteVehicleRepository;
    }
}
