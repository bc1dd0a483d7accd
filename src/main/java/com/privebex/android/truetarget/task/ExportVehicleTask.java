/*
 * Saves an appraisal or inventory vehicle to the server in the background and, when the server
 * accepts it, to the local vehicle and options stores. The sync flags given to call go along with
 * the vehicle to the remote save. The Boolean result is always true. Failures are reported instead
 * as messages added to an error vector that callers read through getErrorMsg. Repositories are
 * looked up on first use and kept in fields.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.AppraisalVehicle;
import com.privebex.android.truetarget.domain.InventoryVehicle;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.domain.VehicleSyncParam;
import com.privebex.android.truetarget.repository.LocalOptionsRepository;
import com.privebex.android.truetarget.repository.LocalVehicleRepository;
import com.privebex.android.truetarget.repository.RemoteVehicleRepository;
import com.privebex.android.truetarget.repository.Repository;

import java.util.EnumSet;
import java.util.List;
import java.util.Vector;

public class ExportVehicleTask extends BackgroundAsyncTask<Object, Void, Boolean> {

    //region Constructors

    public ExportVehicleTask() {
        TAG = ExportVehicleTask.class.getSimpleName();
    }

    //endregion

    //region Public Methods

    public void call(EnumSet<VehicleSyncParam> params, Vehicle vehicle) {
        execute(params, vehicle);
    }

    //endregion

    //region BackgroundAsyncTask Methods

    @Override
    protected Boolean doInBackground(Object... params) {
        Log.v(TAG, "doInBackground");

        // The arguments are positional and must come in the order call passes them: the sync flag
        // set first, the vehicle second.
        final EnumSet<VehicleSyncParam> syncParams = (EnumSet<VehicleSyncParam>) params[0];
        final Vehicle vehicle = (Vehicle) params[1];
        // Starts true, so a vehicle that is neither an appraisal nor an inventory vehicle adds no
        // error message.
        boolean success = true;

        // save the vehicle
        if (vehicle instanceof AppraisalVehicle) {
            final RemoteVehicleRepository vehicleRepository = getRemoteVehicleRepository();
            final AppraisalVehicle appraisal = (AppraisalVehicle) vehicle;

            // Local saves happen only after the remote save succeeds, so the local store is not
            // updated with an appraisal the server rejected.
            success = vehicleRepository.saveAppraisal(appraisal, syncParams);

            if (success) {
                getLocalVehicleRepository().saveAppraisal((AppraisalVehicle) vehicle);
                getLocalOptionsRepository().saveOptions(vehicle);
            }
        } else if (vehicle instanceof InventoryVehicle) {
            final InventoryVehicle inventoryVehicle = (InventoryVehicle) vehicle;
            // When the stock number is being synced and the local store already returns a vehicle
            // with that number, the remote save is skipped. The stock number is cleared on the
            // caller's object, and isDuplicateStockNum has already added its own message. success
            // stays true, so no generic error is added.
            if (syncParams.contains(VehicleSyncParam.STOCK) && isDuplicateStockNum(inventoryVehicle)) {
                inventoryVehicle.setStockNumber(null);
            } else {
                success = getRemoteVehicleRepository().saveInventory(inventoryVehicle, syncParams);

                if (success) {
                    getLocalVehicleRepository().saveInventory(inventoryVehicle);
                    getLocalOptionsRepository().saveOptions(vehicle);
                } else if (syncParams.contains(VehicleSyncParam.STOCK)) {
                    inventoryVehicle.setStockNumber(null);
                }
            }
        }

        // Any failed remote save adds the generic update error, after any stock-number message
        // added earlier in the same run.
        if (!success) {
            getErrorMsg().add(TrueTargetApplication.getContext().getString(R.string.vehicle_update_error_generic));
        }

        // Always true; callers learn of a failure only from getErrorMsg.
        return true;
    }

    //endregion

    //region Private Methods

    private boolean isDuplicateStockNum(InventoryVehicle vehicle) {
        Log.v(TAG, "isDuplicateStockNum Start");
        List<InventoryVehicle> returnVehicles = null;
        returnVehicles = getLocalVehicleRepository().getInventoryVehicleByStockNumber(vehicle.getStockNumber());
        Log.v(TAG, "isDuplicateStockNum End");
        if (returnVehicles != null && returnVehicles.size() > 0) {
            errorMsg.add(TrueTargetApplication.getContext().getString(R.string.stock_number_already_exists));
            return true;
        }
        return false;
    }

    //endregion

    //region Getters & Setters

    public Vector<String> getErrorMsg() {
        return this.errorMsg;
    }

    //endregion

    //region Protected Methods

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

    public LocalOptionsRepository getLocalOptionsRepository() {
        if (localOptionsRepository == null) {
            localOptionsRepository = Repository.getInstance(LocalOptionsRepository.class, TrueTargetApplication.getContext());
        }
        return localOptionsRepository;
    }

    //endregion

    //region Members

    private RemoteVehicleRepository remoteVehicleRepository;

    private LocalVehicleRepository localVehicleRepository;

    /**
     * Vector methods are synchronized, so messages added on the background thread can be read from
     * another thread.
     */
    private final Vector<String> errorMsg = new Vector<String>();

    private LocalOptionsRepository localOptionsRepository;

    //endregion
}
