/*
 * Looks up one run-list vehicle on the web repository from a dealer entity id, a vehicle entity id
 * and a uid, and returns the repository's result without storing it locally.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.RunListVehicle;
import com.privebex.android.truetarget.repository.web.WebRunListRepository;

public class GetRunListVehicleTask extends BackgroundAsyncTask<String, Void, RunListVehicle> {

    public GetRunListVehicleTask() {
        TAG = "GetRunListVehicleTask";
    }

    public void call(String dealerEid, String vehicleEid, String uid) {
        execute(dealerEid, vehicleEid, uid);
    }

    @Override
    protected RunListVehicle doInBackground(String... params) {
        Log.v(TAG, "doInBackground");

        // Arguments are read by position in the order call passes them, so a direct execute must
        // keep the dealer, vehicle, uid order.
        String dealerEid = params[0];
        String vehicleEid = params[1];
        String uid = params[2];

        return new WebRunListRepository(TrueTargetApplication.getContext())
                .getRunListVehicle(dealerEid, vehicleEid, uid);
    }
}
