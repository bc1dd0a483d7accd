/*
 * Loads the seller's exchange auctions from a new WebExchangeRepository. The auctions list is
 * parsed and a sync timestamp is written to preferences only when DealerHelper's exchange buy list
 * check or the caller's flag calls for a sync; otherwise the task returns null.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.helper.DealerHelper;
import com.privebex.android.helper.Prefs;
import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.ExchangeSellOffers;
import com.privebex.android.truetarget.repository.web.WebExchangeRepository;
import com.privebex.android.truetarget.web.WebServiceResponse;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

public class ExchangeSellListTask extends BackgroundAsyncTask<Boolean, Void, List<ExchangeSellOffers>> {
  public ExchangeSellListTask() {
    TAG = "ExchangeSellListTask";
  }

  public void call(Boolean forceSync) {
    execute(forceSync);
  }

  @Override
  protected List<ExchangeSellOffers> doInBackground(Boolean... params) {
    Log.v(TAG, "doInBackground");

    Boolean forceSync = params[0];

    // check whether the exchange list needs to be synced
    DealerHelper dealerHelper = new DealerHelper(TrueTargetApplication.getContext());
    boolean exchangeBuyListNeedsSync = dealerHelper.exchangeBuyListNeedsSync();
    // forceSync is unboxed only when the helper's check is false, and a null flag then throws
    // NullPointerException. With both values false, shouldSync is false and the task returns null.
    boolean shouldSync = exchangeBuyListNeedsSync || forceSync;

    // The web request runs on every call; shouldSync only decides whether its content is used.
    WebServiceResponse result = new WebExchangeRepository(TrueTargetApplication.getContext()).getAuctions();

    List<ExchangeSellOffers> exchangeSellList = null;
    if (result != null && shouldSync) {
      // The anonymous TypeReference subclass keeps the full List<ExchangeSellOffers> type, which
      // erasure would otherwise drop. The timestamp below is stored in milliseconds under
      // sell.count.sync.timestamp.
      exchangeSellList = result.get("auctions", new TypeReference<List<ExchangeSellOffers>>() {
      });

      // persist the update time regardless of force update
      Prefs.get(TrueTargetApplication.getContext()).edit().putLong("sell.count.sync.timestamp", System.currentTimeMillis()).apply();
    }

    return exchangeSellList;
  }
}
