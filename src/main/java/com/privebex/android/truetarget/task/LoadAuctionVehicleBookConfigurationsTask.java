/*
 * Returns the book configurations stored locally for one auction vehicle and never returns null. A
 * null vehicle or a null repository result each yields a new empty list. The repository is created
 * on first use and cached in a field.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.privebex.android.truetarget.domain.book.dtv.BookConfiguration;
import com.privebex.android.truetarget.repository.LocalBookConfigurationRepository;
import com.privebex.android.truetarget.repository.Repository;

import java.util.ArrayList;
import java.util.List;

public class LoadAuctionVehicleBookConfigurationsTask
        extends BackgroundAsyncTask<AuctionVehicle, Void, List<BookConfiguration>> {
    private LocalBookConfigurationRepository localBookConfigurationRepository;

    public LoadAuctionVehicleBookConfigurationsTask() {
        TAG = "LoadAuctionVehicleBookConfigurationsTask";
    }

    public void call(AuctionVehicle auctionVehicle) {
        execute(auctionVehicle);
    }

    @Override
    protected List<BookConfiguration> doInBackground(AuctionVehicle... params) {
        Log.v(TAG, "doInBackground");

        AuctionVehicle auctionVehicle = params[0];

        // This returns before the repository is touched, so a null vehicle causes no lookup.
        if (auctionVehicle == null) {
            return new ArrayList<BookConfiguration>();
        }
        else {
            List<BookConfiguration> suiteLiteBookConfigurations =
                    getLocalBookConfigurationRepository().getVehicleBookConfigurations(auctionVehicle);

            // Replacing null with an empty list lets callers iterate the result without checking
            // it.
            if (suiteLiteBookConfigurations != null) {
                return suiteLiteBookConfigurations;
            }
            else {
                return new ArrayList<BookConfiguration>();
            }
        }
    }

    /**
     * The first call builds the repository through Repository.getInstance with the application
     * context, and later calls return the same one.
     */
    protected LocalBookConfigurationRepository getLocalBookConfigurationRepository() {
        if (localBookConfigurationRepository == null) {
            localBookConfigurationRepository =
                    Repository.getInstance(LocalBookConfigurationRepository.class,
                            TrueTargetApplication.getContext());
        }
        return localBookConfigurationRepository;
    }
}
