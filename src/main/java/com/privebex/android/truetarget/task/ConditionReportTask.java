/*
 * Fetches the condition report for one vehicle from the remote vehicle repository on the base
 * class's background executor. The resulting ConditionReportResult is delivered to onPostExecute
 * on the main thread. call() passes the single vehicle to execute(), and doInBackground reads it
 * back as the first element.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.ConditionReportResult;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.repository.RemoteVehicleRepository;
import com.privebex.android.truetarget.repository.Repository;

public class ConditionReportTask extends BackgroundAsyncTask<Vehicle, Void, ConditionReportResult> {
    private RemoteVehicleRepository remoteVehicleRepository;

    /**
     * TAG is set before execute() runs, because the base class logs and matches analytics reports
     * under it.
     */
    public ConditionReportTask() {
        TAG = "ConditionReportTask";
    }

    public void call(Vehicle vehicle) {
        execute(vehicle);
    }

    @Override
    protected ConditionReportResult doInBackground(Vehicle... vehicles) {
        Log.i(TAG, "doInBackground");
        Vehicle vehicle = vehicles[0];
        return getRemoteVehicleRepository().getConditionReport(vehicle);
    }

    /**
     * The repository is fetched on first use and cached, so repeated calls on this task share one
     * instance.
     */
    protected RemoteVehicleRepository getRemoteVehicleRepository() {
        if (remoteVehicleRepository == null) {
            remoteVehicleRepository = Repository.getInstance(RemoteVehicleRepository.class, TrueTargetApplication.getContext());
        }
        return remoteVehicleRepository;
    }
}
