/*
 * Sends a buyer's rejection of an offer to the web exchange repository in the background and
 * returns its Boolean outcome.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.repository.web.WebExchangeRepository;

public class SendBuyerRejectOfferTask extends BackgroundAsyncTask<String, Void, Boolean> {

    public SendBuyerRejectOfferTask() {
        TAG = "SendBuyerRejectOfferTask";
    }

    /**
     * The four values are passed to execute in the order that doInBackground reads them back by
     * index.
     */
    public void call(String invoiceId, String dealerId, String vin, String token) {
        execute(invoiceId, dealerId, vin, token);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        Log.v(TAG, "doInBackground");
        String invoiceId = params[0];
        String dealerId = params[1];
        String vin = params[2];
        String token = params[3];
        // A new repository is built with the application context on each run.
        return new WebExchangeRepository(TrueTargetApplication.getContext()).sendBuyerRejectOffer(invoiceId, dealerId, vin, token);
    }
}
