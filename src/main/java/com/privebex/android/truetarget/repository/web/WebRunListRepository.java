/*
 * Every call builds its path under the dealer's encoded eid and sends it through the inherited
 * webService. The three list calls pass their request to getPage and return the same Page the
 * caller handed in, now holding more results. A caller loads more by passing that Page back in.
 * The drill-down and single-VIN calls read one key of the response instead, and return an empty
 * list or null when nothing came back.
 */
package com.privebex.android.truetarget.repository.web;

import android.content.Context;
import android.util.Log;

import com.privebex.android.truetarget.domain.Page;
import com.privebex.android.truetarget.domain.RunListVehicle;
import com.privebex.android.truetarget.domain.YearMakeModelByDate;
import com.privebex.android.truetarget.repository.RunListsRepository;
import com.privebex.android.truetarget.web.WebServiceRequest;
import com.privebex.android.truetarget.web.WebServiceResponse;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Run-list calls scoped to one dealer, all on the new URL version. The paged calls fetch the
 * page the given Page points at, add its vehicles to that Page's results, take the server's
 * count and move the Page on to the next page; a failed call sets the count to 0.
 */
public class WebRunListRepository extends WebRepository implements RunListsRepository {

    private static final String TAG = "WebRunListRepository";

    public WebRunListRepository(Context context) {
        super(context);
    }

    @Override
    public Page<RunListVehicle> searchRunListVehicles(String dealerEid, String saleDate, String auctionLocation,
                                                      String query, Page<RunListVehicle> page) {
        Log.v(TAG, "searchRunListVehicles Start");
        WebServiceRequest request = new WebServiceRequest("dealer/" + encodeEid(dealerEid) + "/run_list/search")
                .addParams("sale_date", saleDate, "auction_location", auctionLocation, "query", query);
        return getPage(request, page);
    }

    @Override
    public Page<RunListVehicle> getBuyerRecommendationVehicles(String dealerEid, Page<RunListVehicle> page) {
        Log.v(TAG, "getBuyerRecommendationVehicles Start");
        // Size before the fetch, so only the vehicles this call adds are relabelled below and
        // earlier pages keep their values.
        int first = page.getResults().size();
        // After a failed fetch nothing is appended, so the range below is empty and no item
        // changes.
        getPage(new WebServiceRequest("dealer/" + encodeEid(dealerEid) + "/buyer_recommendations"), page);
        // Recommendations are grouped by style set and labelled by year/make/model.
        for (RunListVehicle item : page.getResults().subList(first, page.getResults().size())) {
            RunListVehicle.Vehicle vehicle = item.getVehicle();
            if (vehicle != null) {
                item.setVinStyleSetEid(vehicle.getVinStyleSetEid());
                // Year, make and model joined by spaces: 2019, Ford and F-150 give "2019 Ford
                // F-150", and a null make prints as "null".
                item.setYearsMakeModel(vehicle.getYear() + " " + vehicle.getMake() + " " + vehicle.getModel());
            }
        }
        return page;
    }

    @Override
    public Page<RunListVehicle> getRunListVehiclesByDrillDown(String dealerEid, String saleDate, String auctionLocation,
                                                              LinkedHashMap<String, String> params, Page<RunListVehicle> page) {
        Log.v(TAG, "getRunListVehiclesByDrillDown Start");
        WebServiceRequest request = new WebServiceRequest("dealer/" + encodeEid(dealerEid) + "/run_list/vehicles")
                .addParams("sale_date", saleDate, "auction_location", auctionLocation);
        // Drill-down params are appended after sale_date and auction_location, in the map's
        // insertion order.
        for (Map.Entry<String, String> param : params.entrySet()) {
            request.addParams(param.getKey(), param.getValue());
        }
        return getPage(request, page);
    }

    /**
     * Returns an empty list when no response arrived.
     */
    @Override
    public ArrayList<YearMakeModelByDate> getRunListDrillDown(String dealerEid, String saleDate, String auctionLocation) {
        Log.v(TAG, "getRunListDrillDown Start");
        WebServiceRequest request = new WebServiceRequest("dealer/" + encodeEid(dealerEid) + "/run_list/drilldown")
                .addParams("sale_date", saleDate, "auction_location", auctionLocation);
        request.setIsNewUrlVersion(true);
        WebServiceResponse response = webService.get(request, true);
        // No response gives an empty list, and a response without results also gives one through
        // the default below.
        if (response == null) {
            return new ArrayList<YearMakeModelByDate>();
        }
        Log.v(TAG, "getRunListDrillDown End");
        return response.get("results", new TypeReference<ArrayList<YearMakeModelByDate>>() { }, new ArrayList<YearMakeModelByDate>());
    }

    /**
     * Looks the VIN up in the dealer's upcoming run lists; null when it is in none.
     */
    @Override
    public RunListVehicle getRunListVehicle(String dealerEid, String vin, String uid) {
        Log.v(TAG, "getRunListVehicle Start");
        WebServiceRequest request = new WebServiceRequest("dealer/" + encodeEid(dealerEid) + "/run_list/vehicle")
                .addParams("vin", vin, "uid", uid);
        request.setIsNewUrlVersion(true);
        WebServiceResponse response = webService.get(request, true);
        Log.v(TAG, "getRunListVehicle End");
        // Null both when no response came and when the reply lacks run_list_vehicle, so callers
        // cannot tell the two apart.
        return response != null ? response.get("run_list_vehicle", RunListVehicle.class, null) : null;
    }

    private Page<RunListVehicle> getPage(WebServiceRequest request, Page<RunListVehicle> page) {
        request.setIsNewUrlVersion(true);
        request.addParams("page", page.getPage(), "page_size", page.getPageSize());
        WebServiceResponse response = webService.get(request, true);
        // The whole response body is read as a Page, so results and count come from its top level.
        Page<RunListVehicle> result = response != null
                ? response.get(new TypeReference<Page<RunListVehicle>>() { }) : null;
        if (result == null) {
            // Results and page number stay as they were, so a later call asks for the same page
            // again.
            page.setCount(0);
            return page;
        }
        page.getResults().addAll(result.getResults());
        page.setCount(result.getCount());
        // Moves one page on. For example, page 2 holding 25 vehicles plus 25 new ones gives 50
        // results and page 3 for the next call.
        page.setPage(page.getPage() + 1);
        return page;
    }
}
