/*
 * Reads and writes a dealer's favorite physical auction locations through the web service. Each
 * method builds a WebServiceRequest on a dealer path that holds the encoded dealer eid, marks it
 * with the new URL version and sends it through the inherited webService. The two readers map one
 * named JSON field into a domain list and return an empty list when no response comes back. The
 * updater turns the locations into a JSON array of auction names and sends it with PUT.
 */
package com.privebex.android.truetarget.repository.web;

import android.content.Context;
import android.util.Log;

import com.privebex.android.truetarget.domain.FavoriteAuctionLocation;
import com.privebex.android.truetarget.domain.FavoriteAuctionsByCountry;
import com.privebex.android.truetarget.domain.FavoriteAuctionsByDate;
import com.privebex.android.truetarget.repository.RemoteFavoriteAuctionsRepository;
import com.privebex.android.truetarget.web.WebServiceRequest;
import com.privebex.android.truetarget.web.WebServiceResponse;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class WebFavoriteAuctionsRepository extends WebRepository implements RemoteFavoriteAuctionsRepository {

    private static final String TAG = "WebFavoriteAuctionsRepository";

    public WebFavoriteAuctionsRepository(Context context) {
        super(context);
    }

    @Override
    public List<FavoriteAuctionsByDate> getFavoriteAuctionsByDate(String dealerEid) {
        Log.v(TAG, "getFavoriteAuctionsByDate Start");
        WebServiceRequest webServiceRequest =
                new WebServiceRequest("dealer/" + encodeEid(dealerEid) + "/auction_events");
        webServiceRequest.setIsNewUrlVersion(true);
        // The day window is fixed at 7 and sent as an int, so callers cannot change it.
        webServiceRequest.addParams("max_days_to_auction", 7);

        WebServiceResponse webServiceResponse = webService.get(webServiceRequest, true);
        // A missing response becomes a fresh empty list rather than null.
        if (webServiceResponse == null) {
            return new ArrayList<FavoriteAuctionsByDate>();
        }
        // Deserializes the "results" field into FavoriteAuctionsByDate objects, with a new empty
        // ArrayList given as the fallback value.
        List<FavoriteAuctionsByDate> location = webServiceResponse.get("results", new TypeReference<List<FavoriteAuctionsByDate>>(){}, new ArrayList<FavoriteAuctionsByDate>());
        Log.v(TAG, "getFavoriteAuctionsByDate End");
        return location;
    }

    @Override
    public List<FavoriteAuctionsByCountry> getFavoriteAuctions(String dealerEid) {
        Log.v(TAG, "getFavoriteAuctions Start");
        WebServiceRequest webServiceRequest =
                new WebServiceRequest("dealer/" + encodeEid(dealerEid) + "/physical_auction_locations");
        webServiceRequest.setIsNewUrlVersion(true);

        WebServiceResponse webServiceResponse = webService.get(webServiceRequest, true);
        if (webServiceResponse == null) {
            return new ArrayList<FavoriteAuctionsByCountry>();
        }
        // Same pattern as the by-date read, but the list comes from the "countries" field.
        List<FavoriteAuctionsByCountry> location = webServiceResponse.get("countries", new TypeReference<List<FavoriteAuctionsByCountry>>(){}, new ArrayList<FavoriteAuctionsByCountry>());
        Log.v(TAG, "getFavoriteAuctions End");
        return location;
    }

    @Override
    public void updateFavoriteAuctions(String dealerEid, List<FavoriteAuctionLocation> favoriteAuctions) {
        Log.v(TAG, "updateFavoriteAuctions Start");
        WebServiceRequest webServiceRequest =
                new WebServiceRequest("dealer/" + encodeEid(dealerEid) + "/physical_auction_locations");
        webServiceRequest.setIsNewUrlVersion(true);

        // Only the auction names are sent, as a JSON array under "locations", on the same path
        // that getFavoriteAuctions reads. The PUT's response is ignored, so the caller gets no
        // success or failure signal.
        webServiceRequest.addJSONParam("locations", getFavoriteAuctionsAsJSONArray(favoriteAuctions));
        webService.put(webServiceRequest, true);
        Log.v(TAG, "updateFavoriteAuctions End");
    }

    /**
     * Maps each location to its auction name in list order, so locations named A and B give
     * ["A","B"]. An empty list gives an empty array, and a null list throws NullPointerException
     * in the for-each loop.
     */
    public JSONArray getFavoriteAuctionsAsJSONArray(List<FavoriteAuctionLocation> favoriteAuctionList){
        JSONArray favoriteAuctionsJSONArray = new JSONArray();

        for (FavoriteAuctionLocation favoriteAuctionsByDate: favoriteAuctionList) {
            favoriteAuctionsJSONArray.put(favoriteAuctionsByDate.getAuctionName());
        }

        return favoriteAuctionsJSONArray;
    }
}
