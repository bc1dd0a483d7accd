/*
 * Makes sure book valuations exist for an auction vehicle and one book configuration. If
 * valuations are unsynced or older than the configuration, the configuration is sent to the server
 * by VIN, and on success the valuation for that source and the vehicle are saved locally.
 * Otherwise the locally stored valuations for that source are loaded. The task result is the
 * outcome of the last repository call that ran.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.privebex.android.truetarget.domain.book.dtv.BookConfiguration;
import com.privebex.android.truetarget.repository.LocalBookValuationRepository;
import com.privebex.android.truetarget.repository.LocalVehicleRepository;
import com.privebex.android.truetarget.repository.RemoteBookValuationRepository;
import com.privebex.android.truetarget.repository.Repository;

public class SyncAuctionVehicleValuationByConfigurationTask extends BackgroundAsyncTask<Object, Void, Boolean> {

    private LocalBookValuationRepository localBookValuationRepository;
    private RemoteBookValuationRepository remoteBookValuationRepository;
    private LocalVehicleRepository localVehicleRepository;

    public SyncAuctionVehicleValuationByConfigurationTask() {

        super();
        TAG = "SyncVehicleStyleVinTask";
    }

    /**
     * Order matters: doInBackground casts index 0 to the vehicle and index 1 to the configuration.
     */
    public void call(AuctionVehicle auctionVehicle, BookConfiguration bookConfiguration) {

        execute(auctionVehicle, bookConfiguration);
    }

    @Override
    protected Boolean doInBackground(Object... objects) {

        Log.v(TAG, "doInBackground");

        AuctionVehicle auctionVehicle = (AuctionVehicle) objects[0];
        BookConfiguration bookConfiguration = (BookConfiguration) objects[1];

        if (!auctionVehicle.areBookValuationsSynced()
                || auctionVehicle.areBookValuationsOlderThanConfiguration(bookConfiguration)) {

            boolean result = getRemoteBookValuationRepository().saveConfigurationByVin(auctionVehicle, bookConfiguration);

            // A false remote result returns false without touching local storage.
            if (result) {
                getLocalBookValuationRepository().saveAuctionValuation(auctionVehicle,
                        bookConfiguration.getSource());
                // The vehicle is saved last, and that save's outcome becomes the task result.
                return getLocalVehicleRepository().saveAuctionVehicle(auctionVehicle);
            }

            return false;
        } else {
            // Up-to-date path: the result is whatever the local lookup by VIN and source reports.
            return getLocalBookValuationRepository().getAuctionValuationsByVin(auctionVehicle,
                    bookConfiguration.getSource());
        }
    }

    /**
     * Created through Repository.getInstance on first use and cached. The other two getters work
     * the same way.
     */
    protected RemoteBookValuationRepository getRemoteBookValuationRepository() {

        if (remoteBookValuationRepository == null) {
            remoteBookValuationRepository = Repository.getInstance(RemoteBookValuationRepository.class,
                    TrueTargetApplication.getContext());
        }

        return remoteBookValuationRepository;
    }

    protected LocalBookValuationRepository getLocalBookValuationRepository() {

        if (localBookValuationRepository == null) {
            localBookValuationRepository = Repository.getInstance(LocalBookValuationRepository.class,
                    TrueTargetApplication.getContext());
        }

        return localBookValuationRepository;
    }

    protected LocalVehicleRepository getLocalVehicleRepository() {

        if (localVehicleRepository == null) {
            localVehicleRepository = Repository.getInstance(LocalVehicleRepository.class,
                    TrueTargetApplication.getContext());
        }

        return localVehicleRepository;
    }
}
