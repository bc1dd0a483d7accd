/*
 * Fetches one auction vehicle from the server by eid. When the server returns it, the task saves
 * it locally under the caller's local id and returns it. A null server result is returned without
 * touching local storage.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.privebex.android.truetarget.repository.LocalVehicleRepository;
import com.privebex.android.truetarget.repository.RemoteVehicleRepository;
import com.privebex.android.truetarget.repository.Repository;

public class SyncAuctionVehicleTask extends BackgroundAsyncTask<AuctionVehicle, Void, AuctionVehicle> {

    private LocalVehicleRepository localVehicleRepository;
    private RemoteVehicleRepository remoteVehicleRepository;

    public SyncAuctionVehicleTask() {

        super();
        TAG = "SyncAuctionVehicleTask";
    }

    public void call(AuctionVehicle auctionVehicle) {

        execute(auctionVehicle);
    }

    @Override
    protected AuctionVehicle doInBackground(AuctionVehicle... auctionVehicles) {

        Log.v(TAG, "doInBackground");
        AuctionVehicle result;
        AuctionVehicle savedAuctionVehicle = auctionVehicles[0];
        result = this.getRemoteVehicleRepository().getAuctionVehicle(savedAuctionVehicle.getEid());
        if (result != null) {
            // The caller's local id is copied onto the server copy so the saved vehicle keeps the
            // id the caller already holds.
            result.setId(savedAuctionVehicle.getId());
            this.getLocalVehicleRepository().saveAuctionVehicle(result);
        }

        return result;
    }

    /**
     * Both repositories are looked up lazily on first use and cached in fields. The getters are
     * protected, so a subclass can return other repositories.
     */
    protected RemoteVehicleRepository getRemoteVehicleRepository() {

        if (remoteVehicleRepository == null) {
            remoteVehicleRepository = Repository.getInstance(RemoteVehicleRepository.class, TrueTargetApplication.getContext());
        }

        return remoteVehicleRepository;
    }

    protected LocalVehicleRepository getLocalVehicleRepository() {

        if (localVehicleRepository == null) {
            localVehicleRepository = Repository.getInstance(LocalVehicleRepository.class, TrueTargetApplication.getContext());
        }

        return localVehicleRepository;
    }
}
