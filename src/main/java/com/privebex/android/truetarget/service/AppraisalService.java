/*
 * Bound service that runs the appraisal collection sync task and reports its lifecycle as
 * ServiceEvent posts on the application's Otto event bus. Binding registers the service on the
 * bus, and destroy unregisters it. The binder hands back the service and records the calling
 * activity. syncAppraisals reads per-user settings and starts a new task only when the network is
 * connected. The task and the syncing flag are static, so they are shared across service
 * instances, and a running sync is replaced only when shouldSync reports the last sync as stale or
 * forced.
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
import com.privebex.android.truetarget.task.SyncAppraisalCollectionTask;
import com.squareup.otto.Subscribe;

import java.util.Date;

public class AppraisalService extends Service {
    public static final String TAG = AppraisalService.class.getSimpleName();
    /**
     * Static so that a task started by one service instance can still be cancelled by a later one.
     */
    private static SyncAppraisalCollectionTask syncAppraisalCollectionTask;
    private IBinder binder = new LocalBinder();
    public Activity mExtensionActivity;

    private boolean isAppraisalsSync;
    private int appraisalAgeLimit;
    /**
     * Set before the task starts, and cleared on normal finish, on cancel, or when a stale task is
     * replaced.
     */
    private static boolean syncing;

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            ((TrueTargetApplication) getApplication()).getEventBus().unregister(this);
        } catch (Exception e) {
            Log.e(TAG, "OTTO Bus Exception" + e.toString());
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        try {
            ((TrueTargetApplication) getApplication()).getEventBus().register(this);
        } catch (Exception e) {
            Log.e(TAG, "OTTO Bus Exception" + e.toString());
        }
        return binder;
    }

    public class LocalBinder extends Binder {
        public AppraisalService getService(Activity extensionActivity) {
            mExtensionActivity = extensionActivity;
            return AppraisalService.this;
        }
    }

    @Subscribe
    public void getMessage(String message) {
        Log.v(TAG, "===message===" + message);
        if (message.equals("Appraisal Service Binding")) {
            if(syncing) {
                ServiceEvent event = new ServiceEvent("Appraisal Sync Starting");
                ((TrueTargetApplication) getApplication()).getEventBus().post(event);
            }
        }
    }

    public void syncAppraisals() {
        // Enters when idle, or when a sync is running but is stale or forced. For example, if
        // syncing is true and the last sync date is three days old, shouldSync is true and the old
        // task is cancelled below before a new one is built.
        if(!syncing || shouldSync()) {
            if (syncAppraisalCollectionTask != null && shouldSync()) {
                syncAppraisalCollectionTask.cancel();
                ServiceEvent svcEvent = new ServiceEvent("Appraisal Sync cancel");
                ((TrueTargetApplication) getApplication()).getEventBus().post(svcEvent);
                syncing = false;
            }
            TrueTargetApplication application = (TrueTargetApplication) getApplication();
            SharedPreferences sPreferences = getSharedPreferences("SettingsActivity" + application.getUser_2().getEid(), 0);
            // The force flag is cleared only after shouldSync has read it above. A forced request
            // therefore causes one replacement, not one on every later call.
            if (Prefs.get(this).getBoolean("appraisals.force_sync", false)) {
                Prefs.get(this).edit().putBoolean("appraisals.force_sync", false).apply();
            }
            // Settings keys carry the user's eid suffix, so each user has separate values. The
            // defaults are sync on and an age limit of 30.
            isAppraisalsSync = sPreferences.getBoolean("sync.appraisals" + application.getUser_2().getEid(), true);
            appraisalAgeLimit = sPreferences.getInt("syn.appraisals_age_limit" + application.getUser_2().getEid(), 30);
            if (((TrueTargetApplication) getApplication()).isNetworkConnected()) {
                // Set before the task is created, so a second call made before onPreExecute runs
                // already sees a sync in progress.
                syncing = true;
                syncAppraisalCollectionTask = new SyncAppraisalCollectionTask() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        Log.v(TAG, "syncAppraisals Start");
                        syncing = true;
                        ServiceEvent svcEvent = new ServiceEvent("Appraisal Sync Starting");
                        ((TrueTargetApplication) AppraisalService.this.getApplication()).getEventBus().post(svcEvent);

                    }

                    @Override
                    protected void onProgressUpdate(Integer... progress) {
                        super.onProgressUpdate(progress);
                        // progress[0] is the current count and progress[1] the total. A pair such
                        // as (5, 40) is formatted into the syncing_x_of_y_appraisals string.
                        // Nothing is posted once isShutdown is true.
                        int current = progress[0];
                        int max = progress[1];
                        if (!isShutdown()) {
                            ServiceEvent event = new ServiceEvent("APPRAISAL_SERVICE_SYNC_PROGRESS_MESSAGE", String.format(AppraisalService.this.getString(R.string.syncing_x_of_y_appraisals), current, max));
                            ((TrueTargetApplication) AppraisalService.this.getApplication()).getEventBus().post(event);
                        }
                    }

                    @Override
                    protected void onPostExecute(Boolean keepRetrieving) {
                        // A completed and a cancelled sync both post "Appraisal Sync end" and
                        // clear syncing, so listeners handle them the same way.
                        super.onPostExecute(keepRetrieving);
                        Log.v(TAG, "syncAppraisals end");

                        ServiceEvent svcEvent = new ServiceEvent("Appraisal Sync end");
                        ((TrueTargetApplication) AppraisalService.this.getApplication()).getEventBus().post(svcEvent);
                        syncing = false;
                    }

                    @Override
                    protected void onCancelled() {
                        super.onCancelled();
                        Log.v(TAG, "syncAppraisals end");

                        ServiceEvent svcEvent = new ServiceEvent("Appraisal Sync end");
                        ((TrueTargetApplication) AppraisalService.this.getApplication()).getEventBus().post(svcEvent);
                        syncing = false;
                    }
                };
                syncAppraisalCollectionTask.call(isAppraisalsSync, appraisalAgeLimit);
            } else {
                Log.w(TAG, "Not syncing appraisals because app is not connected to network");
            }
        }
    }

    private boolean shouldSync() {
        // A missing date reads as 0, the epoch, so a first-ever sync always counts as stale.
        // Otherwise the date is compared with the cutoff from DateUtils.daysAgo(1L), or the force
        // flag decides.
        Date lastSyncDate = new Date(Prefs.get(this).getLong("appraisals.sync_date", 0L));
        boolean forceSync = Prefs.get(this).getBoolean("appraisals.force_sync", false);
        return lastSyncDate.before(DateUtils.daysAgo(1L)) || forceSync;
    }

    /**
     * Cancels any existing task and posts "Appraisal Sync cancel"; syncing is left for the task's
     * callbacks to clear.
     */
    public void stopAppraisalService() {
        if (syncAppraisalCollectionTask != null) {
            syncAppraisalCollectionTask.cancel();
            ServiceEvent svcEvent = new ServiceEvent("Appraisal Sync cancel");
            ((TrueTargetApplication) getApplication()).getEventBus().post(svcEvent);
        }
    }
}
