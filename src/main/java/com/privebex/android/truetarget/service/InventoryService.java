/*
 * Bound service that syncs new and/or used inventory through a collection task, choosing vehicle
 * conditions from per-user settings. Its lifecycle is broadcast as ServiceEvent posts on the
 * application's Otto event bus. Binding registers on the bus and destroy unregisters. The static
 * task and the static syncing flag are shared by all instances. A running sync is replaced only
 * when the last sync is older than the one-day cutoff; no force flag is consulted. When the task
 * finishes or is cancelled, InventoryActivity.resetInventory is called so the inventory screen
 * reloads.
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
import com.privebex.android.truetarget.InventoryActivity;
import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.VehicleCondition;
import com.privebex.android.truetarget.task.SyncInventoryCollectionTask;
import com.squareup.otto.Subscribe;

import java.util.Date;
import java.util.EnumSet;

public class InventoryService extends Service {
	public static final String TAG = InventoryService.class.getSimpleName();

	/**
	 * Static so that stopInventoryService and later instances can reach and cancel the same task.
	 */
	private static SyncInventoryCollectionTask syncInventoryCollectionTask;
	private IBinder binder = new LocalBinder();
	public Activity extensionActivity;

	/**
	 * Static, so the in-progress state is shared across service instances. It is set before the
	 * task starts and cleared on completion, on cancel, or on replacement.
	 */
	private static boolean syncing;
	private boolean syncNewInventory;
	private boolean syncUsedInventory;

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
        public InventoryService getService(Activity extensionActivity) {
			// Return this instance so clients can call public methods
			InventoryService.this.extensionActivity = extensionActivity;
			return InventoryService.this;
		}
    }

	@Subscribe
	public void getMessage(String message) {
		Log.v(TAG, "===message===" + message);       
		if (message.equals("Inventory Service Binding")) {
			if (syncing) {
				ServiceEvent svcEvent = new ServiceEvent("Inventory Sync Starting");
				((TrueTargetApplication) getApplication()).getEventBus().post(svcEvent);
			}
		}
	}

	public void syncInventory() {
		Log.v(TAG, "===in syncInventory===" + syncing);
        if(!syncing || checkSyncStatus()) {	// If not syncing or if the last sync is more than a day old
			// A stale running task is cancelled, and listeners get "Inventory Sync Cancelled"
			// before a new task is built.
			if(syncInventoryCollectionTask != null && checkSyncStatus()) {
				syncInventoryCollectionTask.cancel();
                ServiceEvent event = new ServiceEvent("Inventory Sync Cancelled");
				((TrueTargetApplication) getApplication()).getEventBus().post(event);
				syncing = false;
			}

            TrueTargetApplication application = (TrueTargetApplication) getApplication();
            SharedPreferences sPreferences = getSharedPreferences("SettingsActivity" + application.getUser_2().getEid(), 0);
            String syncNewNotificationsKey = "sync.new_inventory" + application.getUser_2().getEid();
            String syncUsedNotificationsKey = "sync.used_inventory" + application.getUser_2().getEid();
			
        	// Each flag defaults to true, so without saved settings both new and used inventory
        	// are synced.
        	syncNewInventory = sPreferences.getBoolean(syncNewNotificationsKey, true);
			syncUsedInventory = sPreferences.getBoolean(syncUsedNotificationsKey, true);
			if (((TrueTargetApplication) getApplication()).isNetworkConnected()) {
				syncing = true;

            	// Both on gives new, used and demo conditions. Only new gives the new set. Only
            	// used gives used plus demo. With both off, conditions stays null and null is
            	// passed to the task.
            	EnumSet<VehicleCondition> conditions = null;
            	if (syncNewInventory && syncUsedInventory) {
            		conditions = VehicleCondition.newSet();
            		conditions.addAll(VehicleCondition.usedSet());
            		conditions.addAll(VehicleCondition.demoSet());
            	} else if (syncNewInventory) {
            		conditions = VehicleCondition.newSet();
            	} else if (syncUsedInventory) {
            		conditions = VehicleCondition.usedSet();
            		conditions.addAll(VehicleCondition.demoSet());
            	}
            
            	syncInventoryCollectionTask = new SyncInventoryCollectionTask() {
        		@Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    Log.i(TAG, "syncInventory Start");
                    ServiceEvent event = new ServiceEvent("Inventory Sync Starting");
                    ((TrueTargetApplication) InventoryService.this.getApplication()).getEventBus().post(event);
                }
	        		
	        		@Override
	                protected void onProgressUpdate(Integer... progress) {
	        			super.onProgressUpdate(progress);
	        			int current = progress[0];  
	        			int max = progress[1];  
        			if(!isShutdown()) {
        				// progress holds (current, total), such as (3, 20), which is formatted
        				// with the syncing_x_of_y_vehicles string and posted unless the task is
        				// shut down.
        				ServiceEvent event = new ServiceEvent("INVENTORY_SERVICE_SYNC_PROGRESS_MESSAGE", String.format(InventoryService.this.getString(R.string.syncing_x_of_y_vehicles), current, max));
                        ((TrueTargetApplication) InventoryService.this.getApplication()).getEventBus().post(event);
        			}
	        		}

	        	@Override
	        	protected void onPostExecute(Boolean keepRetrieving) {
        				// Finish and cancel behave the same way: both post "Inventory Sync
        				// Complete", reset the inventory screen's data and clear syncing.
        				super.onPostExecute(keepRetrieving);
        				Log.i(TAG, "syncInventory End");
                        ServiceEvent event = new ServiceEvent("Inventory Sync Complete");
                        ((TrueTargetApplication) InventoryService.this.getApplication()).getEventBus().post(event);
        				InventoryActivity.resetInventory();
        				syncing = false;
        			}

        			@Override
        			protected void onCancelled() {
        				super.onCancelled();
        				Log.i(TAG, "syncInventory End");
        				ServiceEvent event = new ServiceEvent("Inventory Sync Complete");
        				((TrueTargetApplication) InventoryService.this.getApplication()).getEventBus().post(event);
        				InventoryActivity.resetInventory();
        				syncing = false;
        			}
            };
            
            syncInventoryCollectionTask.call(conditions);
        	} else
        		Log.w(TAG, "Not syncing inventory because app is not connected to network");
        }
    }

	private boolean checkSyncStatus() {
		// A missing date defaults to the epoch, so a first run counts as stale and can replace a
		// task.
		Date lastSyncDate = new Date(Prefs.get(this).getLong("inventory.sync_date", 0L));
		if (lastSyncDate.before(DateUtils.daysAgo(1L)))
			return true;
		else
			return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			((TrueTargetApplication) getApplication()).getEventBus().unregister(this);
		} catch (Exception e) {
			Log.e(TAG, "OTTO Bus Exception" + e.toString());
		}
	}

	/**
	 * Cancels any task, tells listeners, and clears syncing at once, so the next syncInventory
	 * call is not blocked.
	 */
	public void stopInventoryService() {
		if (syncInventoryCollectionTask != null) {
			syncInventoryCollectionTask.cancel();
            ServiceEvent event = new ServiceEvent("Inventory Sync Cancelled");
			((TrueTargetApplication) getApplication()).getEventBus().post(event);
			syncing = false;
		}
	}
}
