/*
 * Brings an auction vehicle's book valuations up to date for one user, off the UI thread. If the
 * vehicle says its valuations are not yet synced, it asks the remote valuation repository for them
 * by VIN. On success it stores the valuations and then the vehicle locally. Otherwise it reads the
 * valuations from the local repository. Repositories are looked up through Repository.getInstance
 * with the application context and cached in fields. Every run that completes returns true.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.privebex.android.truetarget.repository.LocalBookValuationRepository;
import com.privebex.android.truetarget.repository.LocalVehicleRepository;
import com.privebex.android.truetarget.repository.RemoteBookValuationRepository;
import com.privebex.android.truetarget.repository.Repository;

public class SyncValuationsVinTask extends BackgroundAsyncTask<Object, Void, Boolean> {
    private RemoteBookValuationRepository remoteBookValuationRepository;
    private LocalBookValuationRepository localBookValuationRepository;
    private LocalVehicleRepository localVehicleRepository;

    public SyncValuationsVinTask() { TAG = SyncValuationsVinTask.class.getSimpleName(); }

    /**
     * Arguments are passed by position: doInBackground reads the vehicle from index 0 and the user
     * id from index 1, so the order must match.
     */
    public void call(AuctionVehicle auctionVehicle, String userId) { execute(auctionVehicle, userId); }

    @Override
    protected Boolean doInBackground(Object... params) {
        Log.v(TAG, "doInBackground");
        AuctionVehicle auctionVehicle = (AuctionVehicle) params[0];
        String userId = (String) params[1];

        // A failed remote fetch leaves both local stores untouched, yet the task still returns
        // true.
        if (!auctionVehicle.areBookValuationsSynced()) {
            boolean valuationsSynced = getRemoteBookValuationRepository().getAuctionValuationsByVin(auctionVehicle, userId);
            if (valuationsSynced) {
                // Valuations are saved before the vehicle, and both saves run only when the remote
                // fetch reported success.
                getLocalBookValuationRepository().saveAuctionValuation(auctionVehicle, userId);
                getLocalVehicleRepository().saveAuctionVehicle(auctionVehicle);
            }
        } else {
            // The result of this local lookup is not used here.
            getLocalBookValuationRepository().getAuctionValuationsByVin(auctionVehicle, userId);
        }
        return true;
    }

    /**
     * Creates the repository on first use and returns the cached one after that; being protected,
     * a subclass may override it to supply another instance.
     */
    protected RemoteBookValuationRepository getRemoteBookValuationRepository() {
        if (remoteBookValuationRepository == null) {
            remoteBookValuationRepository = Repository.getInstance(RemoteBookValuationRepository.class, TrueTargetApplication.getContext());
        }
        return remoteBookValuationRepository;
    }

    protected LocalBookValuationRepository getLocalBookValuationRepository() {
        if (localBookValuationRepository == null) {
            localBookValuationRepository = Repository.getInstance(LocalBookValuationRepository.class, TrueTargetApplication.getContext());
        }
        return localBookValuationRepository;
    }

    protected LocalVehicleRepository getLocalVehicleRepository() {
        if (localVehicleRepository == null) {
            localVehicleRepository = Repository.getInstance(LocalVehicleRepository.class, TrueTargetApplication.getContext());
        }
        return localVehicleRepository;
    }

}
