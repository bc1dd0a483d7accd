/*
 * Returns the MMR options. While the local database copy reports itself synced, that copy is used.
 * Otherwise the options are fetched remotely, stamped with the current time and saved back. If the
 * remote fetch returns null, the result is null, even when a stale local copy was found.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.mmr.MMROptions;
import com.privebex.android.truetarget.repository.RemoteVehicleRepository;
import com.privebex.android.truetarget.repository.Repository;
import com.privebex.android.truetarget.repository.db.DbVehicleRepository;

import java.util.Date;

public class SyncMMROptionsTask extends BackgroundAsyncTask<Void, Void, MMROptions> {
    private RemoteVehicleRepository remoteVehicleRepository;

    public SyncMMROptionsTask() {
        TAG = "SyncMMROptionsTask";
    }

    public void call() {
        execute();
    }

    protected MMROptions doInBackground(Void... args) {
        Log.v(TAG, "doInBackground");

        // A new database repository is built on each run, while the remote side goes through the
        // cached Repository lookup.
        DbVehicleRepository localRepository = new DbVehicleRepository(TrueTargetApplication.getContext());
        MMROptions mmrOptions = localRepository.getMMROptions();
        // Both a missing local copy and an unsynced one lead to the remote fetch.
        if (mmrOptions == null || !mmrOptions.isSynced()) {
            mmrOptions = getRemoteVehicleRepository().getMMROptions();
            if (mmrOptions != null) {
                // The sync date is set before saving, so the stored copy records when it was
                // fetched.
                mmrOptions.setSyncDate(new Date());
                localRepository.saveMMROptions(mmrOptions);
            }
        }

        return mmrOptions;
    }

    protected RemoteVehicleRepository getRemoteVehicleRepository() {
        if (remoteVehicleRepository == null) {
            remoteVehicleRepository = Repository.getInstance(RemoteVehicleRepository.class, TrueTargetApplication.getContext());
        }

        return remoteVehicleRepository;
    }
}
