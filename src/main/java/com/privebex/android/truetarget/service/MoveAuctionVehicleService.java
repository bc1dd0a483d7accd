/*
 * Runs a move of one auction vehicle on the server, then refreshes the resulting appraisal and,
 * when one is returned, the new vehicle. A started intent supplies the parameters through
 * setServiceData, which also registers the service on the application event bus. A bound Activity
 * then gets the instance from LocalBinder and calls moveAuctionVehicle. That call chains
 * MoveAuctionVehicleTask, a GetVehicleTask for the trade id and, optionally, a second
 * GetVehicleTask for the vehicle id, each started from the previous one's onPostExecute. Every
 * path ends by posting a ServiceEvent: an end event on success, or a cancelled event followed by
 * stopSelf.
 */
package com.privebex.android.truetarget.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.task.GetVehicleTask;
import com.privebex.android.truetarget.task.MoveAuctionVehicleTask;

import java.util.Map;

/**
 * Service for processing moves for a auction vehicles.
 *
 */
public class MoveAuctionVehicleService extends Service {

    public static final String TAG = MoveAuctionVehicleService.class.getSimpleName();
    public Activity extensionActivity;
    private AuctionVehicle auctionVehicle;
    private boolean moveToInventory;
    private String stockNumber;
    private int status;
    private String condition;

    public static String VALUE_AUCTION_VEHICLE = "auction_vehicle";
    public static String VALUE_MOVE_TO_INVENTORY = "move_to_inventory";
    public static String VALUE_STOCK_NUMBER = "stock_number";
    public static String VALUE_STATUS = "status";
    public static String VALUE_CONDITION = "condition";

    private IBinder binder = new LocalBinder();

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Registration happens only in setServiceData when the intent has extras, so unregistering
        // may fail here; the exception is logged and destruction continues.
        try {
            ((TrueTargetApplication) getApplication()).getEventBus().unregister(this);
        } catch (Exception e) {
            Log.e(TAG, "OTTO Bus Exception" + e.toString());
        }

    }
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class LocalBinder extends Binder {
        /**
         * Binding does not set the move parameters; it stores the caller's Activity in
         * extensionActivity and returns the running instance.
         */
        public MoveAuctionVehicleService getService(Activity context) {
            extensionActivity = context;
            return MoveAuctionVehicleService.this;
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        setServiceData(intent);
        // With START_STICKY the system may restart the service with a null intent, which
        // setServiceData ignores, so no parameters are loaded from it.
        return Service.START_STICKY;
    }

    /**
     * Set the data for the service
     * @param intent intent carrying the move parameters
     */
    public void setServiceData(Intent intent) {
        if (intent != null && intent.getExtras() != null ) {
            // Absent keys give defaults: null for the vehicle and the strings, false for
            // moveToInventory and 0 for status.
            auctionVehicle = (AuctionVehicle) intent.getExtras().get(VALUE_AUCTION_VEHICLE);
            moveToInventory = intent.getExtras().getBoolean(VALUE_MOVE_TO_INVENTORY);
            stockNumber = intent.getExtras().getString(VALUE_STOCK_NUMBER);
            status = intent.getExtras().getInt(VALUE_STATUS);
            condition = intent.getExtras().getString(VALUE_CONDITION);

            try {
                ((TrueTargetApplication) getApplication()).getEventBus().register(this);
            } catch (Exception e) {
                Log.e(TAG, "OTTO Bus Exception" + e.toString());
            }


        }
    }

    /**
     * Execute Move
     */
    public void moveAuctionVehicle() {
        //verify that parameters are correctly set
        if (shouldStopService()) {
            // If setServiceData never ran with extras, auctionVehicle is null, so validation fails
            // and the cancelled event is posted before any server call.
            stopService();
            return;
        }

        MoveAuctionVehicleTask task = new MoveAuctionVehicleTask() {
            @Override
            protected void onPostExecute(Map<String, String> result) {
                super.onPostExecute(result);
                String tradeEid = result.get("trade_eid");
                Log.e(TAG, "tradeEid: " + tradeEid);

                String vehicleEid = result.get("vehicle_eid");
                Log.e(TAG, "vehicleEid: " + vehicleEid);

                // Only trade_eid is required to continue; a missing vehicle_eid is handled later
                // in syncAppraisal by skipping the vehicle fetch.
                if (tradeEid == null || tradeEid.length() == 0) {
                    stopService();
                    return;
                }

                syncAppraisal(tradeEid, vehicleEid);

            }
        };

        task.call(auctionVehicle, moveToInventory, stockNumber, status, condition);

    }

    /**
     * Fetch new appraisal
     * @param tradeEid New Appraisal ID
     * @param vehicleEid New Vehicle ID
     */
    private void syncAppraisal(String tradeEid, String vehicleEid) {
        GetVehicleTask task = new GetVehicleTask() {
            @Override
            protected void onPostExecute(Vehicle vehicle) {
                super.onPostExecute(vehicle);

                if (vehicle == null) {
                    stopService();
                    return;
                }
                // Example: a result holding trade_eid "T1" and no vehicle_eid fetches T1 with flag
                // true, then finishes without a second fetch.
                if (vehicleEid == null || vehicleEid.length() == 0) {
                    finishService();
                    return;
                }
                syncVehicle(vehicleEid);

            }
        };
        task.call(tradeEid, true);

    }

    /**
     * Fetch new Vehicles
     * @param vehicleEid New Vehicle ID
     */
    private void syncVehicle(String vehicleEid) {
        GetVehicleTask task = new GetVehicleTask() {
            @Override
            protected void onPostExecute(Vehicle vehicle) {
                super.onPostExecute(vehicle);
                // finishService runs whatever the second fetch returns, including null.
                finishService();
            }
        };
        task.call(vehicleEid, false);

    }

    /**
     * Complete Service
     */
    private void finishService() {
        //EventBus
        ((TrueTargetApplication) getApplication()).getEventBus().post(new ServiceEvent("Move Auction Sync end"));

    }

    /**
     * Stop Service
     */
    private void stopService() {
        //EventBus
        ((TrueTargetApplication) getApplication()).getEventBus().post(new ServiceEvent("Move Auction Sync cancelled"));
        // The cancelled event is posted before stopSelf; finishService, unlike this path, does not
        // call stopSelf.
        stopSelf();
    }

    /**
     * Check to see if the parameters are set correctly
     * @return true if the required parameters are missing
     */
    private boolean shouldStopService() {

        // Both branches require an auction vehicle with a non-empty eid. A move to inventory also
        // needs a non-empty stock number and condition, while status is never checked. Example:
        // moveToInventory true, eid present and stockNumber empty returns true at the stock check.
        if (!moveToInventory){
            if (auctionVehicle == null ||
                    auctionVehicle.getEid() == null || auctionVehicle.getEid().length() == 0) {
                return true;
            }
        }

        if (moveToInventory) {
            //final checking to see if transfer should proceed
            if (auctionVehicle == null ||
                    auctionVehicle.getEid() == null || auctionVehicle.getEid().length() == 0) {
                return true;
            }

            if (stockNumber == null || stockNumber.length() == 0) {
                return true;
            }

            if (condition == null || condition.length() == 0) {
                return true;
            }
        }

        return false;
    }
}
