/*
 * Returns an MMR valuation for either a regular vehicle or an auction vehicle. It looks the
 * valuation up locally by eid and fetches it remotely when a refresh is forced or the local copy
 * is missing or unsynced. The runtime type of the first argument chooses which remote call is
 * made. Remote results are returned without being saved locally here.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.domain.mmr.MMRValuation;
import com.privebex.android.truetarget.repository.LocalVehicleRepository;
import com.privebex.android.truetarget.repository.RemoteVehicleRepository;
import com.privebex.android.truetarget.repository.Repository;

public class SyncMMRValuationsTask extends BackgroundAsyncTask<Object, Void, MMRValuation> {
    private RemoteVehicleRepository remoteVehicleRepository;
    private LocalVehicleRepository localVehicleRepository;

    public SyncMMRValuationsTask() {
        TAG = "SyncMMRValuationsTask";
    }

    /**
     * Both overloads pass the object and the flag in the same order, so doInBackground can tell
     * them apart only with instanceof.
     */
    public void call(Vehicle vehicle, boolean forceRefresh) {
        execute(vehicle, forceRefresh);
    }

    public void call(AuctionVehicle auctionVehicle, boolean forceRefresh) {
        execute(auctionVehicle, forceRefresh);
    }

    protected MMRValuation doInBackground(Object... objects) {
        Log.v(TAG, "doInBackground");

        boolean forceRefresh = (Boolean) objects[1];
        // Anything that is not a Vehicle is cast to AuctionVehicle. An AuctionVehicle argument
        // therefore gives vehicle as null and auctionVehicle as set, while an object of any other
        // type throws ClassCastException.
        Vehicle vehicle = objects[0] instanceof Vehicle ? (Vehicle) objects[0] : null;
        AuctionVehicle auctionVehicle = vehicle == null ? (AuctionVehicle) objects[0] : null;

        // The eid is the local lookup key for both kinds of vehicle.
        String eid = vehicle != null ? vehicle.getEid() : auctionVehicle.getEid();
        MMRValuation mmrValuation = getLocalVehicleRepository().getMMRValuationForVehicle(eid);
        // With forceRefresh true, the remote call always runs and replaces even a synced local
        // valuation. A null remote result then becomes the task result.
        if (forceRefresh || mmrValuation == null || !mmrValuation.isSynced()) {
            if (vehicle != null) {
                mmrValuation = getRemoteVehicleRepository().getMMRValuationForVehicle(vehicle);
            }
            else {
                mmrValuation = getRemoteVehicleRepository().getMMRValuationForPhysicalAuctionVehicle(auctionVehicle);
            }
        }

        return mmrValuation;
    }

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
