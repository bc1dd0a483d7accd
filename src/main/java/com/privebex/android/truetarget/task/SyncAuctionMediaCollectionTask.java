/*
 * Loads the media list for one auction vehicle from the local database on a background thread and
 * hands back the repository's Boolean outcome as the task result.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.privebex.android.truetarget.repository.db.DbMediaRepository;

public class SyncAuctionMediaCollectionTask extends BackgroundAsyncTask<AuctionVehicle, Void, Boolean> {

    public SyncAuctionMediaCollectionTask() {

        super();
        TAG = "SyncMediaCollectionTask";
    }

    public void call(AuctionVehicle vehicle) {

        execute(vehicle);
    }

    @Override
    protected Boolean doInBackground(AuctionVehicle... auctionVehicles) {

        Log.v(TAG, "doInBackground");
        AuctionVehicle auctionVehicle = auctionVehicles[0];
        // A new repository is built on each run from the application context instead of being
        // cached in a field as the other tasks do.
        DbMediaRepository dbMediaRepository = new DbMediaRepository(TrueTargetApplication.getContext());

        return dbMediaRepository.getMediaList(auctionVehicle);
    }
}
