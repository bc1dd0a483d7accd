/*
 * Fetches one auction's buyer data for a buyer and auction from a new WebExchangeRepository. It
 * maps the response's auction object to ExchangeBuyerEquipmentData and copies the response's
 * in_live_event value onto it as text.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.ExchangeBuyerEquipmentData;
import com.privebex.android.truetarget.repository.web.WebExchangeRepository;
import com.privebex.android.truetarget.web.WebServiceResponse;
import com.fasterxml.jackson.core.type.TypeReference;

public class ExchangeBuyAuctionsDataTask extends BackgroundAsyncTask<String, Void, ExchangeBuyerEquipmentData> {
  public ExchangeBuyAuctionsDataTask() {
    TAG = "ExchangeBuyAuctionsDataTask";
  }

  public void call(String buyerId, String auctionId) {
    execute(buyerId, auctionId);
  }

  @Override
  protected ExchangeBuyerEquipmentData doInBackground(String... params) {
    Log.v(TAG, "doInBackground");

    String buyerId = params[0];
    String auctionId = params[1];
    WebServiceResponse result = new WebExchangeRepository(TrueTargetApplication.getContext()).getBuyAuctionData(buyerId,auctionId);
    ExchangeBuyerEquipmentData data = null;
    // Returns null when there is no response or when its content is a JSON null.
    if (result != null && !result.getContent().isNull()) {
      data = result.get("auction", new TypeReference<ExchangeBuyerEquipmentData>() {});
      // String.valueOf stores whatever get returns in text form, so a null from get becomes the
      // string "null" rather than a null field.
      data.setIn_live_event(String.valueOf(result.get("in_live_event")));
    }
    return data;
  }
}
