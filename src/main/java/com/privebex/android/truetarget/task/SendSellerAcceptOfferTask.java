/*
 * Sends a seller's acceptance of an offer, identified by message and invoice IDs, in the
 * background and returns the repository's Boolean result.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.repository.web.WebExchangeRepository;

public class SendSellerAcceptOfferTask extends BackgroundAsyncTask<String, Void, Boolean> {

    public SendSellerAcceptOfferTask() {
        TAG = "SendSellerAcceptOfferTask";
    }

    /**
     * Unlike the buyer tasks, the message ID comes first here; doInBackground reads the three
     * values in this order.
     */
    public void call(String messageId, String invoiceId, String token) {
        execute(messageId, invoiceId, token);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        Log.v(TAG, "doInBackground");
        String messageId = params[0];
        String invoiceId = params[1];
        String token = params[2];
        return new WebExchangeRepository(TrueTargetApplication.getContext()).sendSellerAcceptOffer(messageId, invoiceId, token);
    }
}
