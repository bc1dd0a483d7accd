/*
 * Sends a buyer's buy-now request for an invoice and VIN in the background and returns the
 * repository's Boolean result.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.repository.web.WebExchangeRepository;

public class SendBuyerBuyNowTask extends BackgroundAsyncTask<String, Void, Boolean> {

    public SendBuyerBuyNowTask() {
        TAG = "SendBuyerBuyNowTask";
    }

    /**
     * This order must match the indexes read in doInBackground: invoice, VIN, token.
     */
    public void call(String invoiceId, String vin, String token) {
        execute(invoiceId, vin, token);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        Log.v(TAG, "doInBackground");
        String invoiceId = params[0];
        String vin = params[1];
        String token = params[2];
        // A fresh WebExchangeRepository is created on each run.
        return new WebExchangeRepository(TrueTargetApplication.getContext()).sendBuyerBuyNow(invoiceId, vin, token);
    }
}
