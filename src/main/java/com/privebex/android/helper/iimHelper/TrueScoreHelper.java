/*
 * Builds TrueScore requests for a single make/model. The market request attaches the location's
 * geographic contexts, sorted by rank. The dealer request names the dealer and lists the
 * make/model, plus a body style when one is given. Aggregation lists come from raw JSON resources
 * through the inherited loader.
 */
package com.privebex.android.helper.iimHelper;

import android.content.Context;

import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.domain.Dealer;
import com.privebex.android.truetarget.domain.iim.IIMAggregation;
import com.privebex.android.truetarget.domain.iim.IIMContext;
import com.privebex.android.truetarget.domain.iim.TrueScoreRequest;
import com.privebex.android.truetarget.domain.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TrueScoreHelper extends IIMBaseHelper {

    static List<IIMAggregation> getTrueScoreMarketAggregations(Context context) {
        return loadAggregationFromAsset(context, R.raw.true_score_market_aggregations);
    }

    static List<IIMAggregation> getTrueScoreDealerAggregations(Context context) {
        return loadAggregationFromAsset(context, R.raw.true_score_dealer_aggregtions);
    }


    /**
     * The location must not be null, since its context list is read without a check. A null
     * context list is passed on unsorted as null.
     */
    public static TrueScoreRequest getTrueScoreMarketRequest(Context context, Location location, String makeModel) {
        TrueScoreRequest request = new TrueScoreRequest();
        request.setMetricAggregations(getTrueScoreMarketAggregations(context));

        IIMContext vehicleContext = new IIMContext();
        vehicleContext.setType("make_model");
        vehicleContext.setName(makeModel);
        request.setVehicleContext(vehicleContext);


        final List<IIMContext> list = location.getContextList();

        if (list != null) {
            //sort the contexts by their rank
            Collections.sort(list, new Comparator<IIMContext>() {
                @Override
                public int compare(IIMContext iimContext1, IIMContext iimContext2) {
                    // Ascending rank, so contexts built by parseLocationResponse come out as
                    // division (1), metro area (2), region (3) and state (4).
                    return Integer.valueOf(iimContext1.getRank()).compareTo(iimContext2.getRank());
                }
            });
        }

        request.setListByContexts(list);
        return request;
    }

    /**
     * The dealer must not be null, because its name and inventory id are read directly. A null
     * body style leaves only the make_model context in the list.
     */
    public static TrueScoreRequest getTrueScoreDealerRequest(Context context, Dealer dealer, String makeModel, String bodyStyle) {
        TrueScoreRequest request = new TrueScoreRequest();
        request.setMetricAggregations(getTrueScoreDealerAggregations(context));
        IIMContext dealerContext = new IIMContext();
        dealerContext.setType("dealer");
        dealerContext.setName(dealer.getName());
        dealerContext.setExternalId(dealer.getInventoryId());
        request.setDealerContext(dealerContext);


        final List<IIMContext> listByContext = new ArrayList<IIMContext>();
        IIMContext makeModelContext = new IIMContext();
        makeModelContext.setName(makeModel);
        makeModelContext.setType("make_model");
        listByContext.add(makeModelContext);
        if (bodyStyle != null) {
            IIMContext bodyStyleContext = new IIMContext();
            bodyStyleContext.setName(bodyStyle);
            bodyStyleContext.setType("body_style");
            listByContext.add(bodyStyleContext);
        }

        request.setListByContexts(listByContext);

        return request;
    }

}
