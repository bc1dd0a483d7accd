/*
 * Resolves postal-code details for a dealer's country and zip. It reads the local cache unless
 * told to sync, and falls back to the remote service when the cached entry is missing or expired.
 * A remotely fetched location gets the current time and the queried country and zip, and is then
 * saved locally. The result can be null when neither source yields a location.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.Dealer;
import com.privebex.android.truetarget.domain.location.Location;
import com.privebex.android.truetarget.repository.LocalLocationRepository;
import com.privebex.android.truetarget.repository.RemoteLocationRepository;
import com.privebex.android.truetarget.repository.Repository;

import java.util.Date;

public class SyncLocationTask extends BackgroundAsyncTask<Object, Void, Location> {
    private RemoteLocationRepository remoteLocationRepository;
    private LocalLocationRepository localLocationRepository;

    public SyncLocationTask() {
        TAG = "SyncLocationTask";
    }

    /**
     * Passing syncToLocal as true skips the local read, so the remote side is always queried when
     * both country and zip are present.
     */
    public void call(Dealer dealer, boolean syncToLocal) {
        execute(dealer, syncToLocal);
    }

    protected Location doInBackground(Object... args) {
        Log.v(TAG, "doInBackground");

        Dealer dealer = (Dealer) args[0];
        // Unboxing needs args[1] to be a non-null Boolean, which call supplies from a primitive.
        boolean syncToLocal = (Boolean) args[1];
        String country = dealer.getLocationDealerCountry();
        String zipCode = dealer.getZipCode();
        Location location = null;

        if (!syncToLocal) {
            location = getLocalLocationRepository().getPostalCodeDetails(country, zipCode);
        }

        // Without a country or zip, no remote request is made. The result is then the cached
        // location, even if expired, or null.
        if ((location == null || location.isExpired()) && country != null && zipCode != null) {
            location = getRemoteLocationRepository().getPostalCodeDetails(country, zipCode);
            if (location != null) {
                // Before caching, the record gets the current time as its sync date plus the
                // country and zip used in the request.
                location.setSyncDate(new Date());
                location.setCountry(country);
                location.setZip(zipCode);
                getLocalLocationRepository().saveLocation(location);
            }
        }

        return location;

    }

    protected RemoteLocationRepository getRemoteLocationRepository() {
        if (remoteLocationRepository == null) {
            remoteLocationRepository = Repository.getInstance(RemoteLocationRepository.class, TrueTargetApplication.getContext());
        }
        return remoteLocationRepository;
    }

    protected LocalLocationRepository getLocalLocationRepository() {
        if (localLocationRepository == null) {
            localLocationRepository = Repository.getInstance(LocalLocationRepository.class, TrueTargetApplication.getContext());
        }
        return localLocationRepository;
    }
}
