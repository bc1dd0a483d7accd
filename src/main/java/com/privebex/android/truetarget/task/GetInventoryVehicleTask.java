/*
 * Downloads one inventory vehicle by entity id from the exchange web repository, saves it in the
 * local vehicle repository, and returns the locally stored copy instead of the downloaded object.
 * A null from the web skips the save and is returned as is. The local repository is created on
 * first use and kept in a field for the rest of the task.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.InventoryVehicle;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.repository.LocalVehicleRepository;
import com.privebex.android.truetarget.repository.Repository;
import com.privebex.android.truetarget.repository.web.WebExchangeRepository;

public class GetInventoryVehicleTask extends BackgroundAsyncTask<String, Void, Vehicle> {
    private LocalVehicleRepository localVehicleRepository;

    public GetInventoryVehicleTask() {
        TAG = "GetInventoryVehicleTask";
    }

    public void call(String inventoryVehicleEid) {
        execute(inventoryVehicleEid);
    }

    @Override
    protected Vehicle doInBackground(String... params) {
        Log.v(TAG, "doInBackground");

        String eid = params[0];

        Vehicle vehicle = new WebExchangeRepository(TrueTargetApplication.getContext()).getInventoryVehicle(eid);

        if (vehicle != null) {
            // The cast requires the exchange repository to return an InventoryVehicle here; any
            // other Vehicle subtype throws ClassCastException.
            getLocalVehicleRepository().saveInventory((InventoryVehicle) vehicle);

            // Return the locally stored copy of the saved vehicle.
            vehicle = getLocalVehicleRepository().getInventoryVehicleByEid(vehicle.getEid());
        }

        return vehicle;
    }

    /**
     * The first call builds the repository through Repository.getInstance with the application
     * context, and later calls return the same object; being protected, it can be overridden to
     * supply another repository.
     */
    protected LocalVehicleRepository getLocalVehicleRepository() {
        if (localVehicleRepository == null) {
            localVehicleRepository = Repository.getInstance(LocalVehicleRepository.class,
                    TrueTargetApplication.getContext());
        }
        return localVehicleRepository;
    }
}
