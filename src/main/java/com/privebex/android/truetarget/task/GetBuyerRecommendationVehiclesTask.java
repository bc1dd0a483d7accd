/*
 * Fetches buyer recommendation vehicles for one id in the background and groups them for display.
 * doInBackground pages through the web repository with the same loop as the drill-down task. It
 * then hands the results to prepareStylePairList. That method groups vehicles by style set id and
 * sorts each group by sale date. It labels each group with its year, make and model text and sorts
 * the groups by that label.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import androidx.core.util.Pair;

import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.Page;
import com.privebex.android.truetarget.domain.RunListVehicle;
import com.privebex.android.truetarget.repository.web.WebRunListRepository;
import com.google.common.collect.ComparisonChain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class GetBuyerRecommendationVehiclesTask extends BackgroundAsyncTask<String, Void, ArrayList<Pair<String, ArrayList<RunListVehicle>>>> {

    //region Constructors
    public GetBuyerRecommendationVehiclesTask() {
        TAG = GetBuyerRecommendationVehiclesTask.class.getSimpleName();
    }
    //endregion

    //region Public Methods
    public void call(String manufactureSequentialId) {
        execute(manufactureSequentialId);
    }
    //endregion

    //region BackgroundAsyncTask Methods
    @Override
    protected ArrayList<Pair<String, ArrayList<RunListVehicle>>> doInBackground(String... params) {
        Log.v(TAG, "doInBackground");
        String manufactureSequentialId = params[0];
        WebRunListRepository webRunListRepository = new WebRunListRepository(TrueTargetApplication.getContext());
        Page<RunListVehicle> restPage = new Page<>();
        int pageSize = TrueTargetApplication.getContext().getResources().getInteger(R.integer.buyer_recommendation_page_size);
        restPage.setPageSize(pageSize);
        restPage.setPage(1);

        // fetch at least once, then keep fetching while more results remain
        for (boolean result = true; result || (restPage.getCount() > ((restPage.getPage() - 1) * restPage.getPageSize())); ) {
            restPage = webRunListRepository.getBuyerRecommendationVehicles(manufactureSequentialId, restPage);
            result = false;
        }

        return prepareStylePairList(new ArrayList<>(restPage.getResults()));
    }

    protected ArrayList<Pair<String, ArrayList<RunListVehicle>>> prepareStylePairList(ArrayList<RunListVehicle> listMap) {
        // HashMap iteration order is undefined, so the group order comes only from the final sort.
        Map<String, ArrayList<RunListVehicle>> hashMap = new HashMap<>();

        for (RunListVehicle item : listMap) {
            // Vehicles with the same style set id share one list, and vehicles with a null id form
            // one group of their own; the put after add stores the same list again.
            if (hashMap.containsKey(item.getVinStyleSetEid())) {
                ArrayList<RunListVehicle> temp = hashMap.get(item.getVinStyleSetEid());
                temp.add(item);
                hashMap.put(item.getVinStyleSetEid(), temp);
            } else {
                hashMap.put(item.getVinStyleSetEid(), new ArrayList<>(Collections.singletonList(item)));
            }
        }
        ArrayList<Pair<String, ArrayList<RunListVehicle>>> vehiclesArrayList = new ArrayList<>();

        for (Map.Entry<String, ArrayList<RunListVehicle>> entry : hashMap.entrySet()) {
            // A group whose first vehicle has no year, make and model text is left out of the
            // result entirely.
            if (entry.getValue().get(0).getYearsMakeModel() == null) {
                continue;
            }

            // Earliest sale date first. Every vehicle in the group needs a physical auction with a
            // sale date for this comparison.
            Collections.sort(entry.getValue(), new Comparator<RunListVehicle>() {
                @Override
                public int compare(RunListVehicle first, RunListVehicle second) {
                    return first.getPhysicalAuction().getSaleDate()
                            .compareTo(second.getPhysicalAuction().getSaleDate());
                }
            });

            // After the sort, the label comes from the group's earliest-sale vehicle.
            vehiclesArrayList.add(new Pair<>(entry.getValue().get(0).getYearsMakeModel(), entry.getValue()));
        }

        Collections.sort(vehiclesArrayList, new Comparator<Pair<String, ArrayList<RunListVehicle>>>() {
            @Override
            public int compare(Pair<String, ArrayList<RunListVehicle>> x1, Pair<String, ArrayList<RunListVehicle>> x2) {
                // Labels compare first with all digits removed, then by their digits alone as
                // strings. For example, "2019 Ford F-150" sorts before "2021 Ford F-150": the text
                // parts match, and "2019150" comes before "2021150". Digit strings compare
                // character by character, so "9" sorts after "10".
                return ComparisonChain
                        .start()
                        .compare(x1.first.replaceAll("[0-9]", ""), x2.first.replaceAll("[0-9]", ""))
                        .compare(x1.first.replaceAll("[^0-9]", ""), x2.first.replaceAll("[^0-9]", ""))
                        .result();
            }
        });

        return vehiclesArrayList;
    }
    //endregion
}
