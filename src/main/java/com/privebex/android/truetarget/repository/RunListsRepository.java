/*
 * Declares run-list vehicle queries. The three paged searches take a Page<RunListVehicle> as their
 * last argument and return one. getRunListDrillDown returns year, make and model entries for a
 * state, year and make, and getRunListVehicle returns a single vehicle. This interface has no
 * entry in Repository.
 */
package com.privebex.android.truetarget.repository;

import com.privebex.android.truetarget.domain.Page;
import com.privebex.android.truetarget.domain.RunListVehicle;
import com.privebex.android.truetarget.domain.YearMakeModelByDate;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public interface RunListsRepository {

    Page<RunListVehicle> searchRunListVehicles(String buyerId, String runList, String query, String state, Page<RunListVehicle> params);

    Page<RunListVehicle> getBuyerRecommendationVehicles(String buyerId, Page<RunListVehicle> params);

    /**
     * The final argument is named setNumber, but it has the same Page<RunListVehicle> type as the
     * params argument of the other two searches. The drill-down filters arrive as an ordered
     * LinkedHashMap of strings.
     */
    Page<RunListVehicle> getRunListVehiclesByDrillDown(
            String year,
            String make,
            String model,
            LinkedHashMap<String, String> params,
            Page<RunListVehicle> setNumber
    );

    ArrayList<YearMakeModelByDate> getRunListDrillDown(String state, String year, String make);

    RunListVehicle getRunListVehicle(String state, String accessKey, String query);
}
