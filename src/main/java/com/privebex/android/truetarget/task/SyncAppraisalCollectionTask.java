/*
 * Synchronizes the local appraisal list with the server page by page, either from scratch or
 * incrementally from the last stored server time. After each stored page it publishes progress as
 * a pair: items so far and the total count. Two preference values steer the process.
 * appraisals.sync_date_server holds the server time that marks the next incremental start, and
 * appraisals.sync_date holds a client time that is zeroed if the task is stopped.
 */
package com.privebex.android.truetarget.task;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.privebex.android.helper.Prefs;
import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.AppraisalVehicle;
import com.privebex.android.truetarget.domain.Page;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.repository.LocalAppraisalCentralRepository;
import com.privebex.android.truetarget.repository.LocalMediaRepository;
import com.privebex.android.truetarget.repository.LocalVehicleRepository;
import com.privebex.android.truetarget.repository.RemoteVehicleRepository;
import com.privebex.android.truetarget.repository.Repository;

import java.util.Date;

public class SyncAppraisalCollectionTask extends BackgroundAsyncTask<Object, Integer, Boolean> {

    private RemoteVehicleRepository remoteVehicleRepository;
    private LocalVehicleRepository localVehicleRepository;
    private LocalMediaRepository localMediaRepository;
    private LocalAppraisalCentralRepository localAppraisalCentralRepository;

    public SyncAppraisalCollectionTask() {
        TAG = "SyncAppraisalCollectionTask";
    }

    /**
     * Both values are boxed into the Object array and unboxed by position in doInBackground.
     */
    public void call(boolean fullSync, int locationFilter) {
        execute(fullSync, locationFilter);
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        Log.v(TAG, "doInBackground");

        boolean fullSync = (Boolean) params[0];
        int locationFilter = (Integer) params[1];

        // A false fullSync, or a stop before starting, clears the local appraisals and central
        // appraisal data. It then reports zero progress and returns true without contacting the
        // server.
        if (!fullSync || isShutdown()) {
            getLocalVehicleRepository().deleteAppraisals();
            getLocalVehicleRepository().deleteCentralAppraisal();
            publishProgress(0, 0);
            return true;
        }

        SharedPreferences prefs = Prefs.get(TrueTargetApplication.getContext());
        // Zero means no server time has been stored. In that case syncDate stays null, the local
        // data is wiped, and every page is requested without a date.
        long sync_date_server = prefs.getLong("appraisals.sync_date_server", 0);

        Date syncDate = null;
        if (sync_date_server != 0) {
            syncDate = new Date(sync_date_server);
        }

        boolean actualFullSync = syncDate == null;
        if (actualFullSync) {
            getLocalVehicleRepository().deleteAppraisals();
            getLocalVehicleRepository().deleteCentralAppraisal();
        }

        Log.i(TAG, String.format("Requesting full appraisals sync [%s]", actualFullSync));
        // Client time is recorded before paging starts; it is overwritten on a clean last page or
        // zeroed on stop.
        prefs.edit().putLong("appraisals.sync_date", new Date().getTime()).apply();

        Date serverTime = null;
        boolean isLastPage;
        boolean pageSkipped = false;
        // Page size is 200, and offset counts the items before the current page, so page 3 with
        // 150 results reports progress 550.
        int offset = 0;
        int page = 1;
        do {
            int metaCounts = page == 1 ? 1 : 0;
            Page<AppraisalVehicle> vehiclePage = getRemoteVehicleRepository()
                    .getAppraisalsPage(null, locationFilter, syncDate, page, 200, metaCounts);

            // A null page aborts with false; pages already saved stay saved, and no server time is
            // written.
            if (vehiclePage == null) {
                return false;
            }

            isLastPage = vehiclePage.isLastV1() || vehiclePage.isLast();

            // When stopped or offline, the page is fetched but not stored, and paging still
            // advances. If any page is skipped, the server date is not stored.
            if (!isShutdown() && isNetworkConnected()) {

                // Taken once, from the first stored page. The value is multiplied by 1000 because
                // Date takes milliseconds; for example, 1,500 becomes 1,500,000.
                if(serverTime == null) {
                    serverTime = new Date(vehiclePage.getServerTime().getTime() * 1000);
                }

                // The server time is written only while handling the last page, so an aborted or
                // stopped run keeps the previous incremental start. Both preferences are written
                // before this page's vehicles are saved.
                if (isLastPage && !pageSkipped) {
                    Date clientTime = new Date();
                    SharedPreferences.Editor editor = prefs.edit().putLong("appraisals.sync_date", clientTime.getTime());
                    editor.putLong("appraisals.sync_date_server", serverTime.getTime());
                    Log.i(TAG, String.format("Setting Prefs.APPRAISALS_SYNC_DATE_SERVER to %s (%s)", serverTime.getTime(), serverTime));
                    editor.apply();
                }
                
                getLocalVehicleRepository().saveAppraisalsPage(vehiclePage, actualFullSync);

                // For each vehicle, a non-null media list is saved with its media sync date
                // cleared. A central appraisal present on an appraisal-type vehicle is updated
                // locally.
                for (AppraisalVehicle vehicle : vehiclePage.getResults()) {
                    if (vehicle.getMediaList() != null) {
                        vehicle.setMediaSyncDate(null);

                        getLocalMediaRepository().saveMediaList(vehicle, false);
                    }
                    if (vehicle.getType().equals(AppraisalVehicle.TYPE) && ((AppraisalVehicle) vehicle).getCentralAppraisal() != null) {
                        getLocalAppraisalCentralRepository().updateCentralAppraisal((AppraisalVehicle) vehicle);
                    }
                }
                publishProgress(offset + vehiclePage.size(), vehiclePage.getCount());
            } else {
                pageSkipped = true;
            }

            page++;
            offset += 200;
        } while (!isLastPage && !isShutdown());

        if (isShutdown()) {
            Log.v(TAG, "====Appraisals Service Stopped=====");

            // A stopped run resets the client sync time to 0 and leaves the server time as it was.
            prefs.edit().putLong("appraisals.sync_date", 0).apply();
        }

        return true;
    }

    /**
     * Because of the short-circuit in the loop, this is checked only when the task is not shut
     * down. Each failed check sends a local NO_INTERNET_NOTIFICATION broadcast, so one is sent per
     * skipped page while offline.
     */
    protected boolean isNetworkConnected() {
        boolean isNetworkConnected = ((TrueTargetApplication) TrueTargetApplication.getContext().getApplicationContext()).isNetworkConnected();
        if (!isNetworkConnected) {
            Intent broadcastIntent = new Intent(TrueTargetApplication.NO_INTERNET_NOTIFICATION);
            LocalBroadcastManager.getInstance(TrueTargetApplication.getContext()).sendBroadcast(broadcastIntent);
        }
        return isNetworkConnected;
    }

    /**
     * Repositories are created on first use and reused for the rest of the task.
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

    protected LocalAppraisalCentralRepository getLocalAppraisalCentralRepository() {
        if (localAppraisalCentralRepository == null) {
            localAppraisalCentralRepository = Repository.getInstance(LocalAppraisalCentralRepository.class, TrueTargetApplication.getContext());
        }
        return localAppraisalCentralRepository;
    }
}
