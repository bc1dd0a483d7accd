/*
 * Bound service that runs the auction-vehicle collection sync and reports its progress as
 * ServiceEvent posts on the application's Otto event bus. Binding registers the service on the
 * bus, and destroy unregisters it. The binder returns the service and stores the caller's
 * activity. syncAuctionVehicles reads per-user settings, starts a task when the network is
 * connected, and passes a list of VINs to leave out. The task is static, but unlike the appraisal
 * and inventory services the syncing flag is per instance, so a new service instance starts out
 * not syncing.
 */
package com.privebex.android.truetarget.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.privebex.android.helper.DateUtils;
import com.privebex.android.helper.Prefs;
import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.task.SyncAuctionVehicleCollectionTask;
import com.squareup.otto.Subscribe;

import java.util.Date;

public class AuctionVehicleService extends Service {
    public static final String TAG = AuctionVehicleService.class.getSimpleName();
    /**
     * Static, so the running task is reachable from any instance, including
     * stopAuctionVehicleService on a later one.
     */
    private static SyncAuctionVehicleCollectionTask syncAuctionVehicleCollectionTask;
    private IBinder binder = new LocalBinder();
    public Activity extensionActivity;
    /**
     * Set when a task is started, and cleared from the task's finish and cancel callbacks.
     */
    private boolean syncing = false;

    @Override
    public void onDestroy() {
        // Unregisters the service from the event bus
        super.onDestroy();
        try {
            ((TrueTargetApplication) getApplication()).getEventBus().unregister(this);
        } catch (Exception e) {
            Log.e(TAG, "OTTO Bus Exception" + e.toString());
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Registers the service with the event bus
        try {
            ((TrueTargetApplication) getApplication()).getEventBus().register(this);
        } catch (Exception e) {
            Log.e(TAG, "OTTO Bus Exception" + e.toString());
        }
        return binder;
    }

    public class LocalBinder extends Binder {
        public AuctionVehicleService getService(Activity extensionActivity) {
            AuctionVehicleService.this.extensionActivity = extensionActivity;
            return AuctionVehicleService.this;
        }
    }

    @Subscribe
    public void getMessage(String message) {
        Log.v(TAG, "===message===" + message);
        if (message.equals("Auction Service Binding")) {
            if (syncing) {
                ServiceEvent svcEvent = new ServiceEvent("Auction Sync Starting");
                ((TrueTargetApplication) getApplication()).getEventBus().post(svcEvent);
            }
        }
    }

    public void syncAuctionVehicles(String[] vinsToExclude) {
        // Proceeds when idle, or when checkSyncStatus finds the last sync older than the one-day
        // cutoff or forced. A stale running task is cancelled without posting an event here;
        // onCancelled posts one.
        if (!syncing || checkSyncStatus()) {
            if (syncAuctionVehicleCollectionTask != null && checkSyncStatus()) {
                syncAuctionVehicleCollectionTask.cancel();
            }

            TrueTargetApplication application = (TrueTargetApplication) getApplication();
            SharedPreferences sPreferences = getSharedPreferences("SettingsActivity" + application.getUser_2().getEid(), 0);
            // The force flag is reset only after checkSyncStatus has already read it in the
            // conditions above.
            if (Prefs.get(this).getBoolean("auction.vehicles.force_sync", false)) {
                Prefs.get(this).edit().putBoolean("auction.vehicles.force_sync", false).apply();
            }
            // Per-user keys are built by appending the user's eid; the defaults are sync enabled
            // and an age limit of 30.
            boolean isAuctionVehiclesSync = sPreferences.getBoolean("auction.vehicles" + application.getUser_2().getEid(), true);
            int auctionVehicleAgeLimit = sPreferences.getInt("syn.auction_vehicle_age_limit" + application.getUser_2().getEid(), 30);

            if (((TrueTargetApplication) getApplication()).isNetworkConnected()) {
                // Marked before the task runs, so overlapping calls skip unless the
                // stale-or-forced check passes.
                syncing = true;
                syncAuctionVehicleCollectionTask = new SyncAuctionVehicleCollectionTask() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        Log.v(TAG, "syncAuctionVehicles Start");
                        AuctionVehicleService.this.syncing = true;
                        ServiceEvent svcEvent = new ServiceEvent("Auction Sync Starting");
                        ((TrueTargetApplication) AuctionVehicleService.this.getApplication()).getEventBus().post(svcEvent);
                    }

                    @Override
                    protected void onProgressUpdate(Integer... progress) {
                        // The task reports (current, total), for example (12, 50), which is
                        // formatted into the syncing_x_of_y_vehicles string. Posting stops once
                        // the task reports isShutdown.
                        int current = progress[0];
                        int max = progress[1];
                        if (!isShutdown()) {
                            ServiceEvent event = new ServiceEvent("AUCTION_VEHICLE_SERVICE_SYNC_PROGRESS_MESSAGE", String.format(AuctionVehicleService.this.getString(R.string.syncing_x_of_y_vehicles), current, max));
                            ((TrueTargetApplication) AuctionVehicleService.this.getApplication()).getEventBus().post(event);
                        }
                    }

                    @Override
                    protected void onPostExecute(Boolean keepRetrieving) {
                        // Posts "Auction Sync end" and releases the syncing flag so the next call
                        // can start a sync.
                        super.onPostExecute(keepRetrieving);
                        Log.v(TAG, "syncAuctionVehicles end");

                        ServiceEvent svcEvent = new ServiceEvent("Auction Sync end");
                        ((TrueTargetApplication) AuctionVehicleService.this.getApplication()).getEventBus().post(svcEvent);
                        AuctionVehicleService.this.syncing = false;
                    }

                    @Override
                    protected void onCancelled() {
                        // Unlike the appraisal service, a cancel posts "Auction Sync cancel"
                        // rather than an end event.
                        super.onCancelled();
                        ServiceEvent svcEvent = new ServiceEvent("Auction Sync cancel");
                        ((TrueTargetApplication) AuctionVehicleService.this.getApplication()).getEventBus().post(svcEvent);
                        AuctionVehicleService.this.syncing = false;
                    }
                };
                // Passes the sync setting, the age limit and the VINs to exclude straight to the
                // task.
                syncAuctionVehicleCollectionTask.call(isAuctionVehiclesSync, auctionVehicleAgeLimit, vinsToExclude);
            } else {
                Log.w(TAG, "Not syncing auction vehicle because app is not connected to network");
            }
        }
    }

    private boolean checkSyncStatus() {
        // Reads "auction.vehicle.sync_date"; a missing value becomes the epoch, so the sync is
        // treated as stale. The force flag is read from "auction.vehicles.force_sync".
        Date lastSyncDate = new Date(Prefs.get(this).getLong("auction.vehicle.sync_date", 0L));
        boolean forceSync = Prefs.get(this).getBoolean("auction.vehicles.force_sync", false);
        return lastSyncDate.before(DateUtils.daysAgo(1L)) || forceSync;
    }

    public void stopAuctionVehicleService() {
        if (syncAuctionVehicleCollectionTask != null) {
            syncAuctionVehicleCollectionTask.cancel();
        }
    }
}
