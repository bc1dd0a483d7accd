/*
 * Sends a buyer's offer price for an invoice and VIN in the background and returns the
 * repository's Boolean result.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.repository.web.WebExchangeRepository;

public class SendBuyerMakeOfferTask extends BackgroundAsyncTask<String, Void, Boolean> {

    public SendBuyerMakeOfferTask() {
        TAG = "SendBuyerMakeOfferTask";
    }

    /**
     * The offer price travels as a string, second in the order that doInBackground reads by index.
     */
    public void call(String invoiceId, String offerPrice, String vin, String token) {
        execute(invoiceId, offerPrice, vin, token);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        Log.v(TAG, "doInBackground");
        String invoiceId = params[0];
        String offerPrice = params[1];
        String vin = params[2];
        String token = params[3];
        // Each run builds a new repository with the application context.
        return new WebExchangeRepository(TrueTargetApplication.getContext()).sendBuyerMakeOffer(invoiceId, offerPrice, vin, token);
    }
}
