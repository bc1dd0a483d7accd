/*
 * Fetches appraisal disclosures for one vehicle from the remote vehicle repository and returns the
 * raw JSON tree as the task result. Nothing is read from or written to local storage, and the
 * repository is looked up on first use and then kept in a field.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.repository.RemoteVehicleRepository;
import com.privebex.android.truetarget.repository.Repository;
import com.fasterxml.jackson.databind.JsonNode;

public class SyncDisclosuresTask extends BackgroundAsyncTask<Vehicle, Void, JsonNode> {
    private RemoteVehicleRepository remoteVehicleRepository;

    public SyncDisclosuresTask() {
        TAG = "SyncDisclosuresTask";
    }

    /**
     * The vehicle is passed alone, so doInBackground reads it as args[0].
     */
    public void call(Vehicle vehicle) {
        execute(vehicle);
    }

    protected JsonNode doInBackground(Vehicle... args) {
        Log.i(TAG, "doInBackground");

        Vehicle vehicle = args[0];
        return getRemoteVehicleRepository().getAppraisalDisclosures(vehicle);
    }

    /**
     * Resolves the remote repository through Repository.getInstance on the first call and returns
     * the cached instance after that.
     */
    protected RemoteVehicleRepository getRemoteVehicleRepository() {
        if (remoteVehicleRepository == null) {
            remoteVehicleRepository = Repository.getInstance(RemoteVehicleRepository.class, TrueTargetApplication.getContext());
        }
        return remoteVehicleRepository;
    }
}
