/*
 * Returns exchange buy recommendations for a dealer, either fetched from the server or read from
 * the local database. A fetch happens when the caller forces it or DealerHelper reports the buy
 * list needs syncing. After a fetch, the dealer's exchange sync date is stamped with the current
 * time and the fetched list is saved under the dealer. All three repositories are looked up lazily
 * and cached per task instance.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.helper.DealerHelper;
import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.ExchangeBuyerVehicle;
import com.privebex.android.truetarget.repository.LocalExchangeRepository;
import com.privebex.android.truetarget.repository.RemoteExchangeRepository;
import com.privebex.android.truetarget.repository.Repository;
import com.privebex.android.truetarget.repository.db.LocalDealerRepository;

import java.util.Date;
import java.util.List;

public class ExchangeBuyListTask extends BackgroundAsyncTask<Object, Void, List<ExchangeBuyerVehicle>> {

  private LocalExchangeRepository localExchangeRepository;
  private RemoteExchangeRepository remoteExchangeRepository;
  private LocalDealerRepository localDealerRepository;

  public ExchangeBuyListTask() {
    TAG = "ExchangeBuyListTask";
  }

  public void call(String dealerEid, boolean forceSync) {
    // forceSync is boxed into the Object varargs; doInBackground expects the dealer eid at index 0
    // and a Boolean at index 1.
    execute(dealerEid, forceSync);
  }

  @Override
  protected List<ExchangeBuyerVehicle> doInBackground(Object... params) {
    Log.v(TAG, "doInBackground");

    String dealerEid = (String) params[0];
    boolean forceSync = (Boolean) params[1];

    // check whether the exchange buy list needs to be synced
    DealerHelper dealerHelper = new DealerHelper(TrueTargetApplication.getContext());
    // The helper's check takes no dealer id, while the sync date saved below is stored per dealer.
    boolean exchangeBuyListNeedsSync = dealerHelper.exchangeBuyListNeedsSync();

    List<ExchangeBuyerVehicle> exchangeBuyList = null;

    // In this branch the order is fetch, stamp the dealer's sync date, then save. The list
    // returned is the fetched one, not a re-read from the database.
    if (forceSync || exchangeBuyListNeedsSync) {
      // get exchange buy list from the web
      exchangeBuyList = getRemoteExchangeRepository().getAuctionRecommendations(dealerEid);

      // update dealer model SYNC datetime
      setDealerExchangeBuySyncDate(dealerEid);

      // now insert into the db
      getLocalExchangeRepository().saveExchangeBuyRecommendations(exchangeBuyList, dealerEid);
    } else {
      // get exchange buy list from the db
      exchangeBuyList = getLocalExchangeRepository().getAuctionRecommendations(dealerEid);
    }

    return exchangeBuyList;
  }

  /**
   * Records the current time as this dealer's exchange sync date through LocalDealerRepository.
   */
  private void setDealerExchangeBuySyncDate(String dealerEid) {
    Date date = new Date();

    getLocalDealerRepository().saveExchangeSyncDateForDealer(dealerEid, date);
  }

  /**
   * Looks the repository up on first use and caches it in the field.
   */
  protected RemoteExchangeRepository getRemoteExchangeRepository() {
    if (remoteExchangeRepository == null) {
      remoteExchangeRepository = Repository.getInstance(RemoteExchangeRepository.class, TrueTargetApplication.getContext());
    }

    return remoteExchangeRepository;
  }

  protected LocalExchangeRepository getLocalExchangeRepository() {
    if (localExchangeRepository == null) {
      localExchangeRepository = Repository.getInstance(LocalExchangeRepository.class, TrueTargetApplication.getContext());
    }

    return localExchangeRepository;
  }

  protected LocalDealerRepository getLocalDealerRepository() {
    if (localDealerRepository == null) {
      localDealerRepository = Repository.getInstance(LocalDealerRepository.class, TrueTargetApplication.getContext());
    }

    return localDealerRepository;
  }
}
