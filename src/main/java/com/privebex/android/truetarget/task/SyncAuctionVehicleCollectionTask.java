/*
 * Pulls auction vehicles from the server in pages of 200 and stores each page locally with its
 * media lists and book configurations, publishing (done, total) progress per page. A saved server
 * timestamp chooses between a full sync, which first clears local vehicles, and an incremental
 * sync from that time. Original data sources are refreshed before paging when their refresh
 * timestamp is a week old, so configuration source eids can be resolved to names. A finished run
 * saves the first page's server time as the next sync point, and a stopped run zeroes the local
 * sync date.
 */
package com.privebex.android.truetarget.task;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.privebex.android.helper.DateUtils;
import com.privebex.android.helper.Prefs;
import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.privebex.android.truetarget.domain.OriginalDataSource;
import com.privebex.android.truetarget.domain.Page;
import com.privebex.android.truetarget.domain.book.dtv.BookConfiguration;
import com.privebex.android.truetarget.repository.LocalBookConfigurationRepository;
import com.privebex.android.truetarget.repository.LocalMediaRepository;
import com.privebex.android.truetarget.repository.LocalOriginalDataSourceRepository;
import com.privebex.android.truetarget.repository.LocalVehicleRepository;
import com.privebex.android.truetarget.repository.RemoteOriginalDataSourceRepository;
import com.privebex.android.truetarget.repository.RemoteVehicleRepository;
import com.privebex.android.truetarget.repository.Repository;

import java.util.Date;
import java.util.List;

public class SyncAuctionVehicleCollectionTask extends BackgroundAsyncTask<Object, Integer, Boolean> {

    private LocalBookConfigurationRepository localBookConfigurationRepository;
    private LocalMediaRepository localMediaRepository;
    private LocalOriginalDataSourceRepository localOriginalDataSourceRepository;
    private LocalVehicleRepository localVehicleRepository;
    private RemoteOriginalDataSourceRepository remoteOriginalDataSourceRepository;
    private RemoteVehicleRepository remoteVehicleRepository;

    public SyncAuctionVehicleCollectionTask() {

        super();
        TAG = "SyncAuctionVehicleCollectionTask";
    }

    /**
     * Values are boxed and passed positionally as Boolean, Integer and String[], then cast back in
     * that order in doInBackground.
     */
    public void call(boolean isRefresh, int status, String[] makeModelFilter) {

        execute(isRefresh, status, makeModelFilter);
    }

    protected Boolean doInBackground(Object... objects) {

        Log.v(TAG, "doInBackground");

        boolean refresh = (Boolean) objects[0];
        final int status = (Integer) objects[1];
        String[] makeModelFilter = (String[]) objects[2];

        // When not refreshing, or when already shut down, local auction vehicles are deleted,
        // progress (0, 0) is published and the task still returns true.
        if (!refresh || isShutdown()) {

            getLocalVehicleRepository().deleteAuctionVehicles();
            publishProgress(0, 0);
            return true;
        }

        SharedPreferences prefs = Prefs.get(TrueTargetApplication.getContext());
        // A stored 0, which is also the default when the key is absent, means no earlier completed
        // sync, so syncDate stays null and a full sync follows.
        long millis = prefs.getLong("auction.vehicle.sync_date_server", 0);
        Date syncDate;
        if (millis != 0) {
            syncDate = new Date(millis);
        } else {
            syncDate = null;
        }

        boolean isFullSync = syncDate == null;

        if (isFullSync) {
            //if syncDate is null, do a full sync (clear the database first)
            getLocalVehicleRepository().deleteAuctionVehicles();
        }

        Log.i(TAG, String.format("Requesting full auction sync [%s]", isFullSync));

        // This key records local device time of the latest attempt and is rewritten after each
        // page. It is separate from the server-time key read above.
        prefs.edit().putLong("auction.vehicle.sync_date", new Date().getTime()).apply();

        Page<AuctionVehicle> auctionVehicles;

        int offset = 0;
        Date dateSyncedUtc = null;

        //check to see if we need to sync the original data sources
        boolean syncOriginalDataSources = DateUtils.isWeekAgo(Prefs.get(TrueTargetApplication.getContext()).getLong("original.data.source.sync.timestamp", 0));

        if (syncOriginalDataSources) {
            List<OriginalDataSource> originalDataSources = getRemoteOriginalDataSourceRepository().getOriginalDataSource();

            // A null or empty remote list leaves the current local sources in place instead of
            // clearing them.
            if (originalDataSources != null && originalDataSources.size() > 0) {
                getLocalOriginalDataSourceRepository().deleteOriginalDataSources();
                boolean result = getLocalOriginalDataSourceRepository().saveOriginalDataSource(originalDataSources);
                // The timestamp moves forward only after a successful save, so a failed save
                // leaves the refresh due on the next run.
                if (result) {
                    Prefs.get(TrueTargetApplication.getContext())
                            .edit()
                            .putLong("original.data.source.sync.timestamp", System.currentTimeMillis())
                            .apply();
                }
            }
        }

        do {
            // Pages are 1-based and come from offset: offset 0 asks for page 1, offset 400 for
            // page 3 (400 / 200 + 1). A null page or one without server time ends the sync with
            // false and leaves the server sync date unchanged.
            auctionVehicles = getRemoteVehicleRepository().getAuctionsPage(makeModelFilter, status, syncDate, offset / 200 + 1, 200);
            if (auctionVehicles == null || auctionVehicles.getServerTime() == null) {
                return false;
            }

            // A page fetched while shut down or offline is not saved, but offset still advances.
            // isNetworkConnected also broadcasts the no-internet notice when offline.
            if (!isShutdown() && isNetworkConnected()) {

                if (dateSyncedUtc == null && auctionVehicles.getServerTime() != null) {
                    // Only the first page's server time is kept. Its getTime() value is multiplied
                    // by 1000, so it is treated as seconds: 5 becomes 5000 ms.
                    dateSyncedUtc = new Date(auctionVehicles.getServerTime().getTime() * 1000);
                }

                SharedPreferences.Editor editPrefs = prefs.edit().putLong("auction.vehicle.sync_date",
                        new Date().getTime());

                editPrefs.apply();

                getLocalVehicleRepository().saveAuctionVehiclesPage(auctionVehicles, isFullSync);

                List<AuctionVehicle> currentItems = auctionVehicles.getResults();

                for (AuctionVehicle currentItem : currentItems) {
                    if (currentItem.getMediaList() != null) {
                        // Reset to force sync
                        currentItem.setMediaSyncDate(null);
                        getLocalMediaRepository().saveMediaList(currentItem);
                    }

                    // Each configuration's source is set to the name of the local data source with
                    // the same eid. Configurations without a match keep the source they arrived
                    // with, and the whole set is saved either way.
                    if (currentItem.getBookConfigurations() != null) {
                        for (BookConfiguration bookConfiguration : currentItem.getBookConfigurations()) {
                            OriginalDataSource originalDataSource = getLocalOriginalDataSourceRepository().getOriginalDataSourceByEid(
                                    bookConfiguration.getOriginalDataSourceEid());
                            if (originalDataSource != null) {
                                bookConfiguration.setSource(originalDataSource.getName());
                            }
                        }
                        getLocalBookConfigurationRepository().saveVehicleBookConfigurations(currentItem);
                    }
                }

                // Progress is (items so far, server total): with 450 vehicles the pages report
                // (200, 450), (400, 450) and (450, 450).
                publishProgress(offset + auctionVehicles.size(), auctionVehicles.getCount());
            }

            // Offset moves by the fixed page size, not by the number of items returned.
            offset += 200;
        } while (!auctionVehicles.isLast() && !isShutdown());

        // After a stop the local sync date is zeroed and the server sync point is left as it was,
        // so the next refresh starts again from the earlier point, or runs a full sync if there
        // was none.
        if (isShutdown()) {
            Log.v(TAG, "====Auction Vehicles Service Stopped=====");

            prefs.edit().putLong("auction.vehicle.sync_date", 0).apply();
        } else if (dateSyncedUtc != null) {
            prefs.edit().putLong("auction.vehicle.sync_date_server", dateSyncedUtc.getTime()).apply();
            Log.i(TAG, String.format("Setting Prefs.AUCTION_VEHICLE_SYNC_DATE_SERVER to %s (%s)", dateSyncedUtc.getTime(), dateSyncedUtc));
        }

        return true;
    }

    /**
     * Reads connectivity from the application object. When offline it also sends a local broadcast
     * with NO_INTERNET_NOTIFICATION, and it returns the same flag either way.
     */
    protected boolean isNetworkConnected() {

        TrueTargetApplication application = (TrueTargetApplication) TrueTargetApplication.getContext()
                .getApplicationContext();
        boolean connected = application.isNetworkConnected();
        if (!connected) {
            Intent intent = new Intent(TrueTargetApplication.NO_INTERNET_NOTIFICATION);
            LocalBroadcastManager.getInstance(TrueTargetApplication.getContext()).sendBroadcast(intent);
        }

        return connected;
    }

    /**
     * Each repository getter creates its instance through Repository.getInstance on first use and
     * caches it in the matching field.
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

    protected RemoteOriginalDataSourceRepository getRemoteOriginalDataSourceRepository() {

        if (remoteOriginalDataSourceRepository == null) {
            remoteOriginalDataSourceRepository = Repository.getInstance(RemoteOriginalDataSourceRepository.class,
                    TrueTargetApplication.getContext());
        }

        return remoteOriginalDataSourceRepository;
    }

    protected LocalOriginalDataSourceRepository getLocalOriginalDataSourceRepository() {

        if (localOriginalDataSourceRepository == null) {
            localOriginalDataSourceRepository = Repository.getInstance(LocalOriginalDataSourceRepository.class,
                    TrueTargetApplication.getContext());
        }

        return localOriginalDataSourceRepository;
    }

    protected LocalBookConfigurationRepository getLocalBookConfigurationRepository() {

        if (localBookConfigurationRepository == null) {
            localBookConfigurationRepository = Repository.getInstance(LocalBookConfigurationRepository.class,
                    TrueTargetApplication.getContext());
        }

        return localBookConfigurationRepository;
    }

    protected LocalMediaRepository getLocalMediaRepository() {

        if (localMediaRepository == null) {
            localMediaRepository = Repository.getInstance(LocalMediaRepository.class, TrueTargetApplication.getContext());
        }

        return localMediaRepository;
    }
}
