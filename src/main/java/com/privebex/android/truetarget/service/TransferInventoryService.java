/*
 * Performs one inventory vehicle transfer per queued intent and reports the outcome through an
 * optional ResultReceiver. onHandleIntent reads the receiver, vehicle and transfer extras and
 * starts MoveInventoryVehicleTask with the transfer. It then blocks on a one-shot latch, which the
 * task's onPostExecute releases after sending SUCCESS_RESULT (1) or ERROR_RESULT (0). On failure
 * the vehicle is also written back to the local database.
 */
package com.privebex.android.truetarget.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.InventoryTransfer;
import com.privebex.android.truetarget.domain.InventoryVehicle;
import com.privebex.android.truetarget.repository.db.DbVehicleRepository;
import com.privebex.android.truetarget.task.MoveInventoryVehicleTask;

import java.util.concurrent.CountDownLatch;

public class TransferInventoryService extends IntentService {
    public static final int SUCCESS_RESULT = 1;
    public static final int ERROR_RESULT = 0;
    public static final String INVENTORY_VEHICLE_VALUE = "INVENTORY_VEHICLE_VALUE";
    public static final String INVENTORY_TRANSFER_VALUE = "INVENTORY_TRANSFER_VALUE";
    public static final String RESULT_RECEIVER_VALUE = "RESULT_RECIEVER_VALUE";

    private static final String TAG = "TransferInventoryServ";

    /**
     * IntentService needs this no-argument constructor so the system can instantiate it; TAG names
     * its worker thread, which handles intents one at a time.
     */
    public TransferInventoryService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final ResultReceiver resultReceiver = intent.getParcelableExtra(RESULT_RECEIVER_VALUE);
        final InventoryVehicle inventoryVehicle = (InventoryVehicle) intent.getSerializableExtra(INVENTORY_VEHICLE_VALUE);
        InventoryTransfer inventoryTransfer = (InventoryTransfer) intent.getSerializableExtra(INVENTORY_TRANSFER_VALUE);

        // Keep the worker thread, and so the service, alive until the result has been handled.
        final CountDownLatch done = new CountDownLatch(1);
        new MoveInventoryVehicleTask() {
            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (result) {
                    // Transfer was successful
                    if (resultReceiver != null) {
                        resultReceiver.send(SUCCESS_RESULT, new Bundle());
                    }
                } else {
                    if (resultReceiver != null) {
                        resultReceiver.send(ERROR_RESULT, new Bundle());
                    }
                    // Transfer failed, save the inventory vehicle back locally
                    DbVehicleRepository dbVehicleRepository = new DbVehicleRepository(
                            TrueTargetApplication.getContext());
                    // Failure is reported to the receiver first, then the vehicle from the intent
                    // is saved locally through DbVehicleRepository.
                    dbVehicleRepository.saveInventory(inventoryVehicle);
                }
                done.countDown();
            }
        }.call(inventoryTransfer);
        try {
            done.await();
        } catch (InterruptedException e) {
            // On interruption the flag is restored and the method returns without waiting for the
            // task's result.
            Thread.currentThread().interrupt();
        }
    }
}
