/*
 * Fetches the web service response for an ACV tracker report PDF URL in the background. The
 * vehicle id, the ACV test id and the protection flag, all passed as strings, go straight through
 * to the remote ACV tracker repository.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.repository.RemoteACVTrackerRepository;
import com.privebex.android.truetarget.repository.Repository;
import com.privebex.android.truetarget.web.WebServiceResponse;

public class GetAcvTrackerReportPDFURLTask extends BackgroundAsyncTask<String, Void, WebServiceResponse> {

    //region Constructors

    public GetAcvTrackerReportPDFURLTask() {
        TAG = GetAcvTrackerReportPDFURLTask.class.getSimpleName();
    }

    //endregion

    //region Public Methods

    public void call(String vehicleId, String acvTestId, String requestedProtected) {
        execute(vehicleId, acvTestId, requestedProtected);
    }

    //endregion

    //region BackgroundAsyncTask Methods

    @Override
    protected WebServiceResponse doInBackground(String... params) {
        Log.v(TAG, "doInBackground");

        // Arguments are read by position in the order call passes them; there is no length check,
        // so fewer than three arguments throw here.
        String vehicleId = params[0];
        String acvTestId = params[1];
        String requestedProtected = params[2];

        return Repository.getInstance(RemoteACVTrackerRepository.class, TrueTargetApplication.getContext()).getAcvTrackerReportPDFURL(vehicleId, acvTestId, requestedProtected);
    }

    //endregion
}
