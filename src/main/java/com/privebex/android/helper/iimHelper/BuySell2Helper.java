/*
 * Builds the three request objects for the buy/sell views: a market request, a dealer request and
 * a vehicle-relationship request. The market and relationship requests turn each ranked result
 * flagged as a buy or sell item into a name/type context. The dealer request instead asks for one
 * page of make/model/body-style contexts, sorted by score. Metric aggregation lists are read from
 * raw JSON resources through the inherited loader, and every method returns a freshly built
 * request with no shared state.
 */
package com.privebex.android.helper.iimHelper;

import android.content.Context;

import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.domain.Dealer;
import com.privebex.android.truetarget.domain.iim.BuySell2Request;
import com.privebex.android.truetarget.domain.iim.IIMAggregation;
import com.privebex.android.truetarget.domain.iim.IIMContext;
import com.privebex.android.truetarget.domain.iim.IIMResult;
import com.privebex.android.truetarget.domain.iim.IIMVehicleRelationRequest;
import com.privebex.android.truetarget.domain.location.Location;

import java.util.ArrayList;
import java.util.List;

public class BuySell2Helper extends IIMBaseHelper {

    /**
     * Fixed limit for the dealer request, so at most 200 contexts come back in the single page
     * starting at 1.
     */
    public final static int DEALER_REQUEST_DEFAULT_PAGE_SIZE = 200;

    /**
     * The inherited loader returns null if the resource cannot be parsed, so this list and the
     * market one below may be null.
     */
    static List<IIMAggregation> getBuySell2DealerAggregations(Context context) {
        return loadAggregationFromAsset(context, R.raw.buy_sell_2_dealer_aggregations);
    }

    static List<IIMAggregation> getBuySell2MarketAggregations(Context context) {
        return loadAggregationFromAsset(context, R.raw.buy_sell_2_market_aggregations);
    }

    /**
     * Example: five ranked results of which two are buy and one is sell items give three contexts,
     * start 1 and limit 3. A null list gives an empty context list and a limit of 0.
     */
    public static BuySell2Request getBuySell2MarketRequest(Context context, Location location, List<IIMResult> rankedVehicles) {
        BuySell2Request request = new BuySell2Request();


        final List<IIMContext> listByContext = new ArrayList<IIMContext>();

        if (rankedVehicles != null) {
            // when there are inventory items use them to get the market view
            for (IIMResult iimResult : rankedVehicles) {
                // Results that are neither buy nor sell items are left out of the request
                // entirely.
                if (iimResult.isBuyItem() || iimResult.isSellItem()) {
                    IIMContext iimContext = new IIMContext();
                    iimContext.setName(iimResult.getName());
                    iimContext.setType(iimResult.getType());
                    listByContext.add(iimContext);
                }
            }
        }

        request.setListByContexts(listByContext);
        request.setStart(1);
        // The limit equals the context count, so every listed vehicle fits in the one page
        // requested.
        request.setLimit(listByContext.size());
        request.setMetricAggregations(getBuySell2MarketAggregations(context));

        // the market view fills the dealer context from the location's metro context, if there is one
        IIMContext dealerContext = new IIMContext();

        // With no location, or a location without a metro context, the dealer context is sent with
        // neither type nor external id set.
        if (location != null) {
            final IIMContext metroContext = location.getMetroContext();
            if (metroContext != null) {
                dealerContext.setType(metroContext.getType());
                dealerContext.setExternalId(metroContext.getExternalId());
            }
        }

        request.setDealerContext(dealerContext);

        return request;
    }

    /**
     * Asks for the dealer's own make/model/body-style breakdown rather than a list of named
     * vehicles.
     */
    public static BuySell2Request getBuySell2DealerRequest(Context context, Dealer dealer) {
        BuySell2Request request = new BuySell2Request();
        request.setListByContextType(CONTEXT_MAKE_MODEL_BODY_STYLE);
        request.setMetricAggregations(getBuySell2DealerAggregations(context));
        request.setStart(1);
        // fixed page size used as the limit
        request.setLimit(DEALER_REQUEST_DEFAULT_PAGE_SIZE);
        // Sort key is the value of the score metric in the used-transactions data set; with
        // descending order the highest-scoring contexts come first.
        IIMAggregation aggregation = new IIMAggregation();
        aggregation.setAggregation(VALUE);
        aggregation.setDataSet(TRANSACTIONS_USED);
        aggregation.setMetric(SCORE);
        request.setSortBy(aggregation);
        request.setSortOrder(SORT_ORDER_DESCENDING);

        final IIMContext dealerContext = new IIMContext();
        dealerContext.setType(CONTEXT_DEALER);

        // A null dealer still yields a context of type dealer, only without an external id.
        if (dealer != null) {
            dealerContext.setExternalId(dealer.getInventoryId());
        }

        request.setDealerContext(dealerContext);
        return request;
    }

    /**
     * Uses the same buy/sell filter and page rule as the market request, but targets the given
     * dealer.
     */
    public static IIMVehicleRelationRequest getBuySell2VehicleRelationshipsRequest(Dealer dealer, List<IIMResult> items) {
        IIMVehicleRelationRequest request = new IIMVehicleRelationRequest();
        final List<IIMContext> listOfContexts = new ArrayList<IIMContext>();

        if (items != null) {
            for (IIMResult iimResult : items) {
                if (iimResult.isBuyItem() || iimResult.isSellItem()) {
                    IIMContext iimContext = new IIMContext();
                    iimContext.setName(iimResult.getName());
                    iimContext.setType(iimResult.getType());
                    listOfContexts.add(iimContext);
                }
            }
        }

        request.setListOfContexts(listOfContexts);
        request.setStart(1);
        request.setLimit(listOfContexts.size());
        // Parent contexts of each listed vehicle are asked for, child contexts are not.
        request.setIncludeParent(true);
        request.setIncludeChild(false);

        IIMContext dealerContext = new IIMContext();
        // always add the dealer context
        dealerContext.setType(CONTEXT_DEALER);

        if (dealer != null) {
            dealerContext.setExternalId(dealer.getInventoryId());
        }
        request.setDealerContext(dealerContext);

        return request;
    }
}
