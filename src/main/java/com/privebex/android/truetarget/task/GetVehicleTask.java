/*
 * Returns a vehicle by entity id, checking local storage first: the flag picks an appraisal or an
 * inventory lookup, and a local hit is returned at once. On a miss it asks the remote repository,
 * saves a non-null result locally as the same kind of vehicle, and returns it. A remote null is
 * returned unsaved. Both repositories are created on first use and cached in fields.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.AppraisalVehicle;
import com.privebex.android.truetarget.domain.InventoryVehicle;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.repository.LocalVehicleRepository;
import com.privebex.android.truetarget.repository.RemoteVehicleRepository;
import com.privebex.android.truetarget.repository.Repository;

public class GetVehicleTask extends BackgroundAsyncTask<Object, Void, Vehicle> {
    private LocalVehicleRepository localVehicleRepository;
    private RemoteVehicleRepository remoteVehicleRepository;

    public GetVehicleTask() {
        TAG = "GetVehicleTask";
    }

    public void call(String vehicleEid, boolean isAppraisal) {
        execute(vehicleEid, isAppraisal);
    }

    @Override
    protected Vehicle doInBackground(Object... params) {
        Log.v(TAG, "doInBackground");

        String eid = (String) params[0];
        // The Boolean is unboxed from the Object array; call autoboxes a primitive, so the value
        // is never null on that path.
        boolean isAppraisal = (Boolean) params[1];
        Vehicle vehicle;

        if (isAppraisal) {
            vehicle = getLocalVehicleRepository().getAppraisalVehicleByEid(eid);
        } else {
            vehicle = getLocalVehicleRepository().getInventoryVehicleByEid(eid);
        }

        // A local hit ends the task without any remote request.
        if (vehicle != null) {
            return vehicle;
        }

        vehicle = getRemoteVehicleRepository().getVehicle(eid, isAppraisal);

        if (vehicle != null) {
            // Store the remotely fetched vehicle locally.
            if (isAppraisal) {
                // The casts require the remote repository to return the subtype that matches
                // isAppraisal; a mismatch throws ClassCastException.
                getLocalVehicleRepository().saveAppraisal((AppraisalVehicle) vehicle);
            }
            else {
                getLocalVehicleRepository().saveInventory((InventoryVehicle) vehicle);
            }
        }

        return vehicle;
    }

    /**
     * Created on the first remote miss and reused afterwards.
     */
    protected RemoteVehicleRepository getRemoteVehicleRepository() {
        if (remoteVehicleRepository == null) {
            remoteVehicleRepository = Repository.getInstance(RemoteVehicleRepository.class,
                    TrueTargetApplication.getContext());
        }

        return remoteVehicleRepository;
    }

    protected LocalVehicleRepository getLocalVehicleRepository() {
        if (localVehicleRepository == null) {
            localVehicleRepository = Repository.getInstance(LocalVehicleRepository.class,
                    TrueTargetApplication.getContext());
        }
        return localVehicleRepository;
    }
}
