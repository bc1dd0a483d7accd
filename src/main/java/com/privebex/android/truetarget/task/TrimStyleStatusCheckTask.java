/*
 * Reads an appraisal's trim style confirmation status from the remote vehicle repository off the
 * UI thread. The Integer reply is returned unchanged as the task result. The repository is looked
 * up once and cached in a field.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.AppraisalVehicle;
import com.privebex.android.truetarget.repository.RemoteVehicleRepository;
import com.privebex.android.truetarget.repository.Repository;

public class TrimStyleStatusCheckTask extends BackgroundAsyncTask<AppraisalVehicle, Void, Integer> {

    private RemoteVehicleRepository remoteVehicleRepository;

    public TrimStyleStatusCheckTask() { TAG = TrimStyleStatusCheckTask.class.getSimpleName(); }

    /**
     * Only the first vehicle passed to execute is read in doInBackground.
     */
    public void call(AppraisalVehicle vehicle) { execute(vehicle); }

    @Override
    protected Integer doInBackground(AppraisalVehicle... params) {
        Log.i(TAG, "doInBackground");

        AppraisalVehicle vehicle = params[0];
        return getRemoteVehicleRepository().getStyleConfirmationStatus(vehicle);
    }

    /**
     * Creates the repository on the first call; later calls reuse the cached field.
     */
    protected RemoteVehicleRepository getRemoteVehicleRepository() {
        if (remoteVehicleRepository == null) {
            remoteVehicleRepository = Repository.getInstance(RemoteVehicleRepository.class, TrueTargetApplication.getContext());
        }
        return remoteVehicleRepository;
    }
}
