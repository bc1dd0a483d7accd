/*
 * Fetches, in the background, the run list vehicles that match a year, make and model filter near
 * a location and radius, and returns them as one flat list. The filter map and a Page holding the
 * paging state go to the web repository, and the Page it returns is used for the next loop test.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.Page;
import com.privebex.android.truetarget.domain.RunListVehicle;
import com.privebex.android.truetarget.repository.web.WebRunListRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class GetAuctionVehiclesByDrillDownTask extends BackgroundAsyncTask<Object, Void, ArrayList<RunListVehicle>> {

    //region Constructors
    public GetAuctionVehiclesByDrillDownTask() {
        TAG = GetAuctionVehiclesByDrillDownTask.class.getSimpleName();
    }
    //endregion

    //region Public Methods
    public void call(String latitude, String longitude, String radius, HashMap<String, String> yearMakeModel) {
        execute(latitude, longitude, radius, yearMakeModel);
    }
    //endregion

    //region BackgroundAsyncTask Methods
    @Override
    protected ArrayList<RunListVehicle> doInBackground(Object... params) {
        Log.v(TAG, "doInBackground");
        String latitude;
        String longitude;
        String radius;
        LinkedHashMap<String, String> yearMakeModel;
        latitude = (String) params[0];
        longitude = (String) params[1];
        radius = (String) params[2];
        // The fourth argument must be a LinkedHashMap; the cast fails for any other map type.
        yearMakeModel = (LinkedHashMap<String, String>) params[3];
        WebRunListRepository webRunListRepository = new WebRunListRepository(TrueTargetApplication.getContext());
        Page<RunListVehicle> restPage = new Page<>();
        // The page size comes from the buyer recommendation resource integer, the same one
        // GetBuyerRecommendationVehiclesTask reads.
        int pageSize = TrueTargetApplication.getContext().getResources().getInteger(R.integer.buyer_recommendation_page_size);
        restPage.setPageSize(pageSize);
        restPage.setPage(1);
        // fetch at least once, then keep fetching while more results remain
        for (boolean result = true; result || (restPage.getCount() > ((restPage.getPage() - 1) * restPage.getPageSize())); ) {
            restPage = webRunListRepository.getRunListVehiclesByDrillDown(latitude, longitude, radius, yearMakeModel, restPage);
            result = false;
        }
        // Copies the results held by the last Page the repository returned into a new list.
        return new ArrayList<>(restPage.getResults());
    }

    //endregion

}
