/*
 * Returns buy/sell statistics for one dealer or for a market location. A cached valuation is read
 * from local storage unless a refresh is forced or the cached copy is missing or expired. A fresh
 * result from the "vehicle/stats" endpoint is tagged with the request's context type, the dealer's
 * ids when present and the current sync time, then saved locally. For the dealer type only buy or
 * sell items are kept.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.helper.iimHelper.BuySell2Helper;
import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.Dealer;
import com.privebex.android.truetarget.domain.iim.BuySell2Request;
import com.privebex.android.truetarget.domain.iim.BuySell2Valuation;
import com.privebex.android.truetarget.domain.iim.IIMResult;
import com.privebex.android.truetarget.domain.location.Location;
import com.privebex.android.truetarget.repository.LocalIIMRepository;
import com.privebex.android.truetarget.repository.RemoteIIMRepository;
import com.privebex.android.truetarget.repository.Repository;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SyncBuySell2Task extends BackgroundAsyncTask<Object, Void, BuySell2Valuation> {

    private RemoteIIMRepository remoteIIMRepository;
    private LocalIIMRepository localIIMRepository;

    public SyncBuySell2Task() {

        super();
        TAG = "SyncBuySell2Task";
    }

    /**
     * Both overloads build their request through BuySell2Helper but pass the same four positional
     * arguments: dealer, request, endpoint and refresh flag.
     */
    public void call(Dealer dealer, boolean forceRefresh) {

        execute(dealer, BuySell2Helper.getBuySell2DealerRequest(TrueTargetApplication.getContext(), dealer),
                "vehicle/stats", forceRefresh);
    }

    public void call(Dealer dealer, Location location, List<IIMResult> filterResults, boolean forceRefresh) {

        execute(dealer, BuySell2Helper.getBuySell2MarketRequest(TrueTargetApplication.getContext(),
                location, filterResults), "vehicle/stats", forceRefresh);
    }

    @Override
    protected BuySell2Valuation doInBackground(Object... objects) {

        Log.v(TAG, "doInBackground");

        Dealer dealer = (Dealer) objects[0];
        BuySell2Request params = (BuySell2Request) objects[1];
        String endPoint = (String) objects[2];
        boolean forceRefresh = (Boolean) objects[3];
        BuySell2Valuation buySell2Valuation = null;

        // The cache is keyed by the dealer's inventory id and the context type. Without a dealer
        // or request context the lookup is skipped and the remote call runs.
        if (!forceRefresh && dealer != null && params != null && params.getContext() != null) {
            buySell2Valuation = getLocalIIMRepository().getBuySell2Valuation(dealer.getInventoryId(), params.getContext().getType());
        }

        // A forced refresh leaves the valuation null, so this branch always runs in that case.
        if (buySell2Valuation == null || buySell2Valuation.isExpired()) {

            buySell2Valuation = getRemoteIIMRepository().getBuySell2Data(params, endPoint);
            if (buySell2Valuation != null) {
                buySell2Valuation.setType(params.getContext().getType());
                if (dealer != null) {
                    buySell2Valuation.setDealerInvId(dealer.getInventoryId());
                    buySell2Valuation.setDealerEid(dealer.getEid());
                }
                buySell2Valuation.setSyncDate(new Date());

                // Dealer-type results are filtered before saving, so the cached copy holds the
                // filtered list too.
                if (params.getContext().getType().equals("dealer")) {
                    buySell2Valuation.setResults(filterNonBuySellItems(buySell2Valuation.getResults()));
                }

                // Nothing is saved when the server returns null. The task then returns null even
                // if an expired cached valuation was found.
                getLocalIIMRepository().saveBuySell2Data(buySell2Valuation);
            }
        }

        return buySell2Valuation;
    }

    /**
     * Keeps items flagged as a sell or buy item, in their original order. A null list yields an
     * empty list rather than null.
     */
    protected List<IIMResult> filterNonBuySellItems(List<IIMResult> results) {

        List<IIMResult> buySellResults = new ArrayList<>();

        if (results != null) {
            for (IIMResult result : results) {
                if (result.isSellItem() || result.isBuyItem()) {
                    buySellResults.add(result);
                }
            }
        }

        return buySellResults;
    }

    /**
     * Created through Repository.getInstance on first use and cached for later calls.
     */
    protected LocalIIMRepository getLocalIIMRepository() {

        if (localIIMRepository == null) {
            localIIMRepository = Repository.getInstance(LocalIIMRepository.class, TrueTargetApplication.getContext());
        }

        return localIIMRepository;
    }

    protected RemoteIIMRepository getRemoteIIMRepository() {

        if (remoteIIMRepository == null) {
            remoteIIMRepository = Repository.getInstance(RemoteIIMRepository.class, TrueTargetApplication.getContext());
        }

        return remoteIIMRepository;
    }
}
