/*
 * Looks up the condition report PDF URL for a condition report number in the background. It passes
 * the protection flag through to a new exchange web repository and returns that repository's
 * response unchanged.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.repository.web.WebExchangeRepository;
import com.privebex.android.truetarget.web.WebServiceResponse;

public class GetConditionReportPDFTask extends BackgroundAsyncTask<Object, Void, WebServiceResponse> {

    //region Constructors

    public GetConditionReportPDFTask() {
        TAG = GetConditionReportPDFTask.class.getSimpleName();
    }

    //endregion

    //region Public Methods

    public void call(String vcrNumber, Boolean requestedProtected) {
        execute(vcrNumber, requestedProtected);
    }

    //endregion

    //region BackgroundAsyncTask Methods

    @Override
    protected WebServiceResponse doInBackground(Object... params) {
        Log.v(TAG, "doInBackground");

        // The arguments are cast back to the types call passes, in the same order; any other order
        // or type throws ClassCastException.
        String vcrNumber = (String) params[0];
        Boolean requestedProtected = (Boolean) params[1];

        return new WebExchangeRepository(TrueTargetApplication.getContext()).getConditionReportPDFURL(vcrNumber, requestedProtected);
    }

    //endregion
}
