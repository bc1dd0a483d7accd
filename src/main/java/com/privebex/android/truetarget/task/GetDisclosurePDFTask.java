/*
 * Requests the MVDA disclosure document response for one vehicle in the background. It identifies
 * the vehicle by its eid and dealer eid and asks a new vehicle web repository for the document.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.repository.web.WebVehicleRepository;
import com.privebex.android.truetarget.web.WebServiceResponse;

public class GetDisclosurePDFTask extends BackgroundAsyncTask<Vehicle, Void, WebServiceResponse> {

    //region Constructors

    public GetDisclosurePDFTask() {
        TAG = GetDisclosurePDFTask.class.getSimpleName();
    }

    //endregion

    //region Public Methods

    public void call(Vehicle vehicle) {
        execute(vehicle);
    }

    //endregion

    //region BackgroundAsyncTask Methods

    @Override
    protected WebServiceResponse doInBackground(Vehicle... params) {
        Log.v(TAG, "doInBackground");

        // The vehicle must not be null, because both ids are read from it on the next step.
        Vehicle vehicle = params[0];

        return new WebVehicleRepository(TrueTargetApplication.getContext()).getMVDADisclosure(vehicle.getEid(), vehicle.getDealerEid());
    }

    //endregion
}
