/*
 * Requests WBOS data for a VIN and a uid from the web vehicle repository, forwards an extra string
 * map of parameters, and returns the raw web service response.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.repository.web.WebVehicleRepository;
import com.privebex.android.truetarget.web.WebServiceResponse;

import java.util.Map;

public class GetWBOSTask extends BackgroundAsyncTask<Object, Void, WebServiceResponse> {

    public GetWBOSTask() {
        TAG = "GetWBOSTask";
    }

    public void call(String vin, String uid, Map<String, String> params) {
        execute(vin, uid, params);
    }

    @Override
    protected WebServiceResponse doInBackground(Object... params) {
        Log.v(TAG, "doInBackground");

        String vin = (String) params[0];
        String uid = (String) params[1];
        // Unchecked cast: the map's key and value types are not verified at runtime, so a wrongly
        // typed map gets past this line and fails only when its entries are used.
        Map<String, String> wbosParams = (Map<String, String>) params[2];

        return new WebVehicleRepository(TrueTargetApplication.getContext()).getWBOS(vin, uid, wbosParams);
    }

}
