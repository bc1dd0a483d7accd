/*
 * Downloads inventory from the server one status at a time in pages of 200, stores each page and
 * its vehicles' media locally, and publishes running progress. A server timestamp kept in
 * preferences chooses the mode. If it is absent, a full sync runs and clears local inventory
 * first. Otherwise an incremental sync requests changes since that time. The timestamp advances
 * only when no status or page was missed and the task was not stopped, so an interrupted run is
 * retried from the previous point. The progress and total maps are shared between doInBackground
 * and getInventoryPage.
 */
package com.privebex.android.truetarget.task;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.privebex.android.helper.Prefs;
import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.InventoryStatus;
import com.privebex.android.truetarget.domain.InventoryVehicle;
import com.privebex.android.truetarget.domain.Page;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.domain.VehicleCondition;
import com.privebex.android.truetarget.repository.LocalMediaRepository;
import com.privebex.android.truetarget.repository.LocalVehicleRepository;
import com.privebex.android.truetarget.repository.RemoteVehicleRepository;
import com.privebex.android.truetarget.repository.Repository;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class SyncInventoryCollectionTask extends BackgroundAsyncTask<Set<VehicleCondition>, Integer, Boolean> {
    private RemoteVehicleRepository remoteVehicleRepository;

    public SyncInventoryCollectionTask() {
        TAG = "SyncInventoryCollectionTask";
    }

    public void call(Set<VehicleCondition> vehicleConditions) {
        execute(vehicleConditions);
    }
    /**
     * Per-status counts: vehicles received so far, and the totals the server reported. Both maps
     * are seeded with zero for every status before paging, because summing an absent entry would
     * unbox null and throw.
     */
    private final HashMap<InventoryStatus, Integer> progressHash = new HashMap<>();
    private final HashMap<InventoryStatus, Integer> totalHash = new HashMap<>();
    private LocalVehicleRepository localVehicleRepository;
    private LocalMediaRepository localMediaRepository;


    /**
     * Comes from the first saved page whose server time is non-null, and becomes the since-date
     * for the next incremental run.
     */
    private Date timeFromServer = null;

    /**
     * Set when a status or page could not be fetched or saved in this run.
     */
    private boolean syncIncomplete = false;

    @Override
    protected Boolean doInBackground(Set<VehicleCondition>... collections) {
        Log.v(TAG, "doInBackground");

        SharedPreferences preferences = Prefs.get(TrueTargetApplication.getContext());

        Set<VehicleCondition> conditions = collections[0];
        // With no conditions, or when the task is already stopped, local inventory is cleared and
        // 0 of 0 progress is published. The server sync time is also reset to 0, which forces the
        // next run to be a full sync.
        if (conditions == null || conditions.isEmpty() || isShutdown()) {
            publishProgress(0, 0);

            preferences.edit().putLong("inventory.sync_date", new Date().getTime()).putLong("inventory.sync_date_server", 0l).apply();
            getLocalVehicleRepository().deleteInventory();
            return true;
        }
        // The condition ids become the tag filter sent with every page request.
        String[] tags = new String[collections[0].size()];
        int index = 0;
        for (VehicleCondition condition : collections[0]) {
            tags[index++] = condition.id();
        }
        for (InventoryStatus status : InventoryStatus.values()) {
            progressHash.put(status, 0);
            totalHash.put(status, 0);
        }
        // A stored value of 0 means there has been no completed sync, so lastSyncDate stays null
        // and the run is a full sync.
        Long dateTime = preferences.getLong("inventory.sync_date_server", 0);
        Date lastSyncDate = dateTime != 0 ? new Date(dateTime) : null;
        boolean isFullSync = (lastSyncDate == null);

        Log.i(TAG, String.format("Requesting full inventory sync [%s]", isFullSync));


        if (isFullSync) {

            // Clearing local inventory first means the pages saved in this run make up the whole
            // local inventory.
            getLocalVehicleRepository().deleteInventory();

        }

        // The local sync time is stamped before paging starts. The same editor is applied again at
        // the end, after the server time may have been added to it.
        SharedPreferences.Editor editor = preferences.edit().putLong("inventory.sync_date", new Date().getTime());
        editor.apply();

        for (InventoryStatus inventoryStatus : InventoryStatus.values()) {
            // A status is skipped and the run marked incomplete when the task is stopped or
            // offline. The connectivity check also broadcasts the offline notice.
            if(!isShutdown() && isNetworkConnected())
                getInventoryPage(inventoryStatus, tags, lastSyncDate, isFullSync);
            else
                syncIncomplete = true;
        }

        // The server sync time advances only when a page supplied a time, the task was not
        // stopped, and no status or page was missed.
        if (this.timeFromServer != null && !isShutdown() && !syncIncomplete) {

            editor.putLong("inventory.sync_date_server", this.timeFromServer.getTime());

            Log.i(TAG, String.format("Setting Prefs.INVENTORY_SYNC_DATE_SERVER to %s (%s)", this.timeFromServer.getTime(), this.timeFromServer));
        }
        // A stopped run sets the local sync time back to 0.
        if (isShutdown()) {
            Log.v(TAG, "====Inventory Service Stopped=====");
            preferences.edit().putLong("inventory.sync_date", 0).apply();
        }
        editor.apply();
        return true;
    }

    /**
     * Requests one status repeatedly, with pageIndex starting at 0 and growing by 200, until a
     * page is marked last or the task stops. For example, with a server count of 450 and full
     * pages, the requests use 0, 200 and 400, and this status's progress goes 200, 400, 450.
     */
    private void getInventoryPage(InventoryStatus status, final String[] tags, Date lastSyncDate, boolean isFullSync) {
        int pageIndex = 0;
        boolean hasNextPage = true;

        do {
            Page<InventoryVehicle> page = getRemoteVehicleRepository().getInventoryPage(status, pageIndex, 200, tags, lastSyncDate);
            // A null page ends this status and marks the run incomplete, which keeps the server
            // time from advancing.
            if (page == null) {
                syncIncomplete = true;
                break;
            }

            // The total is overwritten with the latest page's count, while progress adds up the
            // sizes of the pages received.
            totalHash.put(status, page.getCount());
            progressHash.put(status, page.getResults().size() + progressHash.get(status));

            // If the task is stopped or offline after a fetch, the page is not saved and the run
            // is marked incomplete. Paging still continues while a next page exists and the task
            // is not stopped.
            if (!isShutdown() && isNetworkConnected()) {
                if (this.timeFromServer == null) {
                    this.timeFromServer = page.getServerTime();
                }
                getLocalVehicleRepository().saveInventoryPage(page, status, isFullSync);


                saveThumbnailMedia(page);


                // Publishes progress summed over three statuses. For example, after one ACTIVE
                // page of 200 with a count of 450, and nothing yet from the other two statuses, it
                // publishes 200 and 450.
                publishProgress(
                        progressHash.get(InventoryStatus.ACTIVE) +
                                progressHash.get(InventoryStatus.INPROGRESS) +
                                progressHash.get(InventoryStatus.WHOLESALE),
                        totalHash.get(InventoryStatus.ACTIVE) +
                                totalHash.get(InventoryStatus.INPROGRESS) +
                                totalHash.get(InventoryStatus.WHOLESALE)
                );
            } else {
                syncIncomplete = true;
            }

            pageIndex += 200;

            hasNextPage = !page.isLast();
        }
        while (hasNextPage && !isShutdown());
    }

    /**
     * For each vehicle on the page that has a media list, the media sync date is cleared and the
     * list is saved. Vehicles with a null list are skipped.
     */
    private synchronized void saveThumbnailMedia(Page<InventoryVehicle> page) {
        Log.i(TAG, "saveThumbnailMedia Start");

        List<InventoryVehicle> vehicles = page.getResults();

        for (Vehicle v : vehicles) {
            if (v.getMediaList() != null) {
                v.setMediaSyncDate(null);
                getLocalMediaRepository().saveMediaList(v, false);
            }
        }

        Log.i(TAG, "saveThumbnailMedia End");
    }

    // Checks network connectivity and broadcasts a notification when offline.
    protected boolean isNetworkConnected() {
        boolean isNetworkConnected = ((TrueTargetApplication)TrueTargetApplication.getContext().getApplicationContext()).isNetworkConnected();
        if (!isNetworkConnected) {
            Intent intent = new Intent(TrueTargetApplication.NO_INTERNET_NOTIFICATION);
            LocalBroadcastManager.getInstance(TrueTargetApplication.getContext()).sendBroadcast(intent);
        }

        return isNetworkConnected;
    }

    /**
     * Each repository getter resolves its instance once through Repository.getInstance and then
     * returns the cached field.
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

    protected LocalMediaRepository getLocalMediaRepository() {
        if (localMediaRepository == null) {
            localMediaRepository = Repository.getInstance(LocalMediaRepository.class, TrueTargetApplication.getContext());
        }
        return localMediaRepository;
    }
}
