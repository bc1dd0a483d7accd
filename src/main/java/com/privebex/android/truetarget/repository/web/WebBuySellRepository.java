/*
 * Fetches dealer inventory lists from the ideal-inventory endpoints: the combined buy/sell list
 * for a dealer, and the list of vehicles to sell for a style set. Both methods build a GET request
 * through getBuySellWebRequest, log whether a response arrived, and return null when none did.
 * Each call also stores the dealer eid it was given in the dealerEid field, so that field holds
 * whichever dealer was asked for last.
 */
package com.privebex.android.truetarget.repository.web;

import android.content.Context;
import android.util.Log;

import com.privebex.android.truetarget.domain.BuySellItem;
import com.privebex.android.truetarget.domain.SellItem;
import com.privebex.android.truetarget.repository.RemoteBuySellRepository;
import com.privebex.android.truetarget.web.WebServiceRequest;
import com.privebex.android.truetarget.web.WebServiceResponse;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

public class WebBuySellRepository extends WebRepository implements RemoteBuySellRepository{

    public final String TAG = "WebBuySellRepository";

    private String dealerEid;

    public WebBuySellRepository(Context context) {
        super(context);
    }

    /**
     * Every request in this class is made here, from the given path alone and with no other
     * settings.
     */
    public WebServiceRequest getBuySellWebRequest(String url) {
        return new WebServiceRequest(url);
    }

    @Override
    public List<BuySellItem> getBuySellList(String dealerEid) {
        Log.v(TAG, "getBuySellList Start");

        this.dealerEid = dealerEid;

        WebServiceRequest request = getBuySellWebRequest("ideal_inventory/buy_sell.json");
        request.addParams("dealer_eid", dealerEid);

        WebServiceResponse response = webService.get(request);

        Log.v(TAG, "getBuySellList End");

        if(response == null) {
            Log.v(TAG, "getBuySellList results is null");
        } else {
            Log.v(TAG, "getBuySellList results not null"+response.getContent().toString());
        }

        if (response != null) {
            return response.get("buy_sell_list", new TypeReference<List<BuySellItem>>() {});
        } else {
            return null;
        }
    }

    @Override
    public List<SellItem> getSellList(String vinStyleSetEid, String dealerEid, String vehiclesToSell) {

        Log.v(TAG, "getSellList Start");

        this.dealerEid = dealerEid;

        WebServiceRequest request = getBuySellWebRequest("ideal_inventory/vehicles_to_sell");
        request.addParams("vin_style_set_eid",vinStyleSetEid);
        request.addParams("dealer_eid", dealerEid);
        // Dashes are removed from vehiclesToSell before sending, so "1-2-3" goes as "123". A null
        // vehiclesToSell throws here.
        request.addParams("vehicles_to_sell",vehiclesToSell.replace("-",""));

        WebServiceResponse response = webService.get(request);

        Log.v(TAG, "getSellList End");

        if(response == null) {
            Log.v(TAG, "getSellList results is null");
        } else {
            Log.v(TAG, "getSellList results not null"+response.getContent().toString());
        }

        if (response != null) {
            // Unlike getBuySellList, no field name is given. A null key is passed, and the
            // response is read as a list of SellItem.
            return response.get(null, new TypeReference<List<SellItem>>() {});
        } else {
            return null;
        }

    }
}
