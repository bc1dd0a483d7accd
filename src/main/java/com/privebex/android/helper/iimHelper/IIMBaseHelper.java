/*
 * Holds the string keys shared by the request helpers and the location parser, plus two routines.
 * One loads a list of metric aggregations from a raw JSON resource. The other turns a location
 * JSON response into a Location carrying geographic contexts ranked 1 to 4, from division down to
 * state. Subclasses use the constants and the loader directly to build their requests.
 */
package com.privebex.android.helper.iimHelper;

import android.content.Context;

import com.privebex.android.helper.Utils;
import com.privebex.android.truetarget.domain.iim.IIMAggregation;
import com.privebex.android.truetarget.domain.iim.IIMContext;
import com.privebex.android.truetarget.domain.location.Location;
import com.privebex.android.truetarget.web.Json;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class IIMBaseHelper {

    // Percentile keys of the used metrics (sales, profit, volume per month etc...)
    public static final String TWENTY_FIVE_PERCENTILE = "25_percentile";
    public static final String FIFTY_PERCENTILE = "50_percentile";
    public static final String SEVENTY_FIVE_PERCENTILE = "75_percentile";
    public static final String SORT_ORDER_DESCENDING = "DESC";

    public static final String TRANSACTIONS_USED = "transactions-used";
    public static final String SCORE = "score";
    public static final String VALUE = "value";

    public static final String TARGET_DEFICIENCY = "target_deficiency";
    public static final String VOLUME_PER_MONTH = "volume_per_month";
    public static final String PROFIT_PER_DAY = "profit_per_day";
    public static final String PROFIT = "profit";
    public static final String SALES = "sales";
    public static final String TURN_RATE = "turn_rate";
    public static final String YEAR = "year";

    public static final String CONTEXT_DEALER = "dealer";
    public static final String CONTEXT_MAKE_MODEL = "make_model";
    public static final String CONTEXT_BODY_STYLE = "body_style";
    public static final String CONTEXT_MAKE_MODEL_BODY_STYLE = "make_model_body_style";

    public static final String DIVISION = "division";
    public static final String CODE = "code";
    public static final String CBSA = "cbsa";
    public static final String CSA = "csa";
    public static final String STATE = "state";

    public static final String METRO_DIVISION = "metro_division";
    public static final String METRO_AREA = "metro_area";
    public static final String REGION = "region";
    public static final String INVENTORY = "inventory";


    /**
     * Reads the resource as text, parses it to a tree, then serialises the tree back to a string
     * and binds that string to a list of IIMAggregation. Any IOException is printed and null is
     * returned, so callers get null rather than an exception.
     */
    static List<IIMAggregation> loadAggregationFromAsset(Context context, final int rawId) {
        try {
            final JsonNode node = Json.getMapper().readTree(Utils.loadJSONFromAsset(context, rawId));
            return Json.getMapper().readValue(node.toString(), new TypeReference<List<IIMAggregation>>() {
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Null data yields a new Location on which no context list has been set. Otherwise only the
     * keys found add contexts, in rank order. Example: a response with division and state produces
     * two contexts, ranked 1 and 4.
     */
    public static Location parseLocationResponse(JsonNode data) {
        Location location = new Location();
        if (data == null) {
            return location;
        }

        List<IIMContext> iimContexts = new ArrayList<IIMContext>();

        if (data.has(DIVISION)) {
            JsonNode divNode = data.get(DIVISION);
            if (divNode.has(CODE)) {
                IIMContext divisionContext = new IIMContext();
                // toString() gives the code node's JSON text, which differs from the textValue()
                // used for the state further down.
                divisionContext.setExternalId(divNode.get(CODE).toString());
                divisionContext.setType(IIMBaseHelper.METRO_DIVISION);
                divisionContext.setRank(1);
                iimContexts.add(divisionContext);
            }
        }

        // The cbsa code becomes a metro_area context ranked 2. A csa is looked for only nested
        // inside cbsa, and its code becomes a region context ranked 3.
        if (data.has(CBSA)) {
            JsonNode cbsaNode = data.get(CBSA);
            if (cbsaNode.has(CODE)) {
                IIMContext metroAreaContext = new IIMContext();
                metroAreaContext.setExternalId(cbsaNode.get(CODE).toString());
                metroAreaContext.setType(IIMBaseHelper.METRO_AREA);
                metroAreaContext.setRank(2);
                iimContexts.add(metroAreaContext);

            }
            if (cbsaNode.has(CSA)) {

                JsonNode csaNode = cbsaNode.get(CSA);
                if (csaNode.has(CODE)) {
                    IIMContext regionContext = new IIMContext();
                    regionContext.setExternalId(csaNode.get(CODE).toString());
                    regionContext.setType(IIMBaseHelper.REGION);
                    regionContext.setRank(3);
                    iimContexts.add(regionContext);
                }
            }
        }


        // textValue() returns null when the state node is not textual, so the context can carry a
        // null id.
        if (data.has(STATE)) {
            IIMContext stateContext = new IIMContext();
            stateContext.setExternalId(data.get(STATE).textValue());
            stateContext.setRank(4);
            stateContext.setType(STATE);
            iimContexts.add(stateContext);
        }

        location.setContextList(iimContexts);
        return location;
    }

}
