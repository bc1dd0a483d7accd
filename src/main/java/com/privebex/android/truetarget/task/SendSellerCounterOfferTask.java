/*
 * Sends a seller's counter-offer, with comments and a low and a high offer price, to the web
 * exchange repository in the background and returns its Boolean result.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.repository.web.WebExchangeRepository;

public class SendSellerCounterOfferTask extends BackgroundAsyncTask<String, Void, Boolean> {

    public SendSellerCounterOfferTask() {
        TAG = "SendSellerCounterOfferTask";
    }

    /**
     * The seven strings pass through execute unchanged and are read by index 0 to 6 in
     * doInBackground. Adding or reordering a parameter means updating both methods together.
     */
    public void call(String invoiceId, String vin, String comments, String offerPriceLow, String offerPriceHigh, String msgId, String authorizationToken) {
        execute(invoiceId, vin, comments, offerPriceLow, offerPriceHigh, msgId, authorizationToken);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        Log.v(TAG, "doInBackground");
        String invoiceId = params[0];
        String vin = params[1];
        String comments = params[2];
        String offerPriceLow = params[3];
        String offerPriceHigh = params[4];
        String msgId = params[5];
        String authorizationToken = params[6];
        return new WebExchangeRepository(TrueTargetApplication.getContext()).sendSellerCounterOffer(invoiceId, vin, comments, offerPriceLow,
                offerPriceHigh, msgId, authorizationToken);
    }
}
