/*
 * Reports whether history reports are available for a vehicle. A vehicle whose reports are already
 * marked synced is answered from local storage. Otherwise the reports are fetched remotely and,
 * when the remote side reports some, saved locally. The remote and local repositories are looked
 * up on first use and then reused for the life of the task.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.repository.LocalHistoryReportRepository;
import com.privebex.android.truetarget.repository.RemoteHistoryReportRepository;
import com.privebex.android.truetarget.repository.Repository;

public class SyncHistoryReportsTask extends BackgroundAsyncTask<Vehicle, Void, Boolean> {
    private RemoteHistoryReportRepository remoteHistoryReportRepository;
    private LocalHistoryReportRepository localHistoryReportRepository;

    public SyncHistoryReportsTask() {
        TAG = "SyncHistoryReportsTask";
    }

    /**
     * The single vehicle becomes vehicles[0] in doInBackground.
     */
    public void call(Vehicle vehicle) {
        execute(vehicle);
    }

    protected Boolean doInBackground(Vehicle... vehicles) {
        Log.v(TAG, "doInBackground");

        Vehicle vehicle = vehicles[0];
        // A false synced flag means a remote fetch. True means a local read only, so no network
        // call happens in that case.
        if (!vehicle.areHistoryReportsSynced()) {
            boolean hasHistoryReports = getRemoteHistoryReportRepository().getHistoryReports(vehicle);
            // Nothing is saved when the remote call returns false, and that false is still
            // returned as the result.
            if (hasHistoryReports) {
                getLocalHistoryReportRepository().saveHistoryReports(vehicle);
            }

            return hasHistoryReports;
        }
        else {
            // The local repository decides the result here, returning its boolean as is.
            return getLocalHistoryReportRepository().getHistoryReports(vehicle);
        }
    }

    protected RemoteHistoryReportRepository getRemoteHistoryReportRepository() {
        if (remoteHistoryReportRepository == null) {
            remoteHistoryReportRepository = Repository.getInstance(RemoteHistoryReportRepository.class, TrueTargetApplication.getContext());
        }

        return remoteHistoryReportRepository;
    }

    /**
     * Looked up once through Repository.getInstance and cached in the field for later calls.
     */
    protected LocalHistoryReportRepository getLocalHistoryReportRepository() {
        if (localHistoryReportRepository == null) {
            localHistoryReportRepository = Repository.getInstance(LocalHistoryReportRepository.class, TrueTargetApplication.getContext());
        }

        return localHistoryReportRepository;
    }
}
