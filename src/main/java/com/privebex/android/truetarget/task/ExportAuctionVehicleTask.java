/*
 * Uploads one auction vehicle in the background, then stores the server's copy in the local store.
 * doInBackground sends the vehicle to the remote repository. When a copy comes back, it copies the
 * caller's id, prices, cost, profit and appraisal flag onto that copy and saves the result to the
 * local repository. Both repositories are looked up through Repository.getInstance with the
 * application context on first use and kept in fields for later calls.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.privebex.android.truetarget.repository.LocalVehicleRepository;
import com.privebex.android.truetarget.repository.RemoteVehicleRepository;
import com.privebex.android.truetarget.repository.Repository;

public class ExportAuctionVehicleTask extends BackgroundAsyncTask<AuctionVehicle, Void, AuctionVehicle> {

    //region Constructors

    public ExportAuctionVehicleTask() {
        TAG = ExportAuctionVehicleTask.class.getSimpleName();
    }

    //endregion

    //region Public Methods

    public void call(AuctionVehicle auctionVehicle) {
        execute(auctionVehicle);
    }

    //endregion

    //region BackgroundAsyncTask Methods

    @Override
    protected AuctionVehicle doInBackground(AuctionVehicle... params) {
        Log.v(TAG, "doInBackground");

        // Only the first argument is read; call always passes exactly one vehicle.
        final AuctionVehicle vehicle = params[0];
        AuctionVehicle uploadVehicle = null;

        // save the vehicle
        uploadVehicle = getRemoteVehicleRepository().saveAuctionVehicle(vehicle);

        // A null result from the remote save skips the local write, and the task returns null.
        if (uploadVehicle != null) {
            // The server's copy keeps its own other fields, but these six values come from the
            // caller's vehicle, so the local record holds the caller's id and pricing whatever the
            // server sent back.
            uploadVehicle.setId(vehicle.getId());
            uploadVehicle.setAdvertisedPrice(vehicle.getAdvertisedPrice());
            uploadVehicle.setRetailPrice(vehicle.getRetailPrice());
            uploadVehicle.setCost(vehicle.getCost());
            uploadVehicle.setProfit(vehicle.getProfit());
            uploadVehicle.setMovingToAppraisal(vehicle.isMovingToAppraisal());

            getLocalVehicleRepository().saveAuctionVehicle(uploadVehicle);
        }

        return uploadVehicle;
    }

    //endregion

    //region Protected Methods

    protected RemoteVehicleRepository getRemoteVehicleRepository() {
        // Lazy lookup: the repository is fetched on first use and reused while the field is
        // non-null.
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

    //endregion

    //region Members

    private RemoteVehicleRepository remoteVehicleRepository;

    private LocalVehicleRepository localVehicleRepository;

    //endregion
}
