/*
 * Holds one vehicle's recommendation data as parsed from JSON and stored in true_score, tied to
 * its vehicle by vehicleId, which the caller sets after parsing. Scores and days supply are ints,
 * while both profit-per-day values stay as the server's text. groupNeeds arrives as a raw JSON
 * string through setGroupNeeds. It is parsed only when getGroupNeeds is called, and each call
 * builds a new map.
 */
package com.privebex.android.truetarget.domain.truescore;

import android.util.Log;

import com.privebex.android.database.annotation.ForeignKey;
import com.privebex.android.database.annotation.PrimaryKey;
import com.privebex.android.database.annotation.SyncKey;
import com.privebex.android.database.annotation.Table;
import com.privebex.android.truetarget.web.Json;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Ideal-inventory recommendation for a vehicle: market and dealer scores, days supply and profit
 * per day, plus the group needs kept as raw JSON text.
 */
@Table("true_score")
@JsonIgnoreProperties(ignoreUnknown = true)
public class TrueScore implements Serializable {

    private static final String TAG = "TrueScore";

    @PrimaryKey
    private Long id;

    @ForeignKey
    @SyncKey
    private Long vehicleId;

    @JsonProperty("core_text")
    private String coreText;

    @JsonProperty("true_score_recommendation_prefix")
    private String trueScoreRecommendationPrefix;

    @JsonProperty("market_score")
    private int marketScore;

    @JsonProperty("dealer_score")
    private int dealerScore;

    @JsonProperty("market_days_supply")
    private int marketDaysSupply;

    @JsonProperty("dealer_days_supply")
    private int dealerDaysSupply;

    @JsonProperty("market_profit_per_day")
    private String marketProfitPerDay;

    @JsonProperty("dealer_profit_per_day")
    private String dealerProfitPerDay;

    private String groupNeeds;

    public void setVehicleId(Long vehicleId) {
        this.vehicleId = vehicleId;
    }

    public String getCoreText() {
        return coreText;
    }

    public String getTrueScoreRecommendationPrefix() {
        return trueScoreRecommendationPrefix;
    }

    public int getMarketScore() {
        return marketScore;
    }

    public int getDealerScore() {
        return dealerScore;
    }

    public int getMarketDaysSupply() {
        return marketDaysSupply;
    }

    public int getDealerDaysSupply() {
        return dealerDaysSupply;
    }

    public String getMarketProfitPerDay() {
        return marketProfitPerDay;
    }

    public String getDealerProfitPerDay() {
        return dealerProfitPerDay;
    }

    public void setGroupNeeds(String groupNeeds) {
        this.groupNeeds = groupNeeds;
    }

    /**
     * The group needs object as name to value text, e.g. {"Trucks":"2"}; empty when there is none.
     */
    public HashMap<String, String> getGroupNeeds() {
        // A fresh map on every call, so callers may change it without touching this score or later
        // results.
        HashMap<String, String> needs = new HashMap<String, String>();
        if (groupNeeds != null) {
            try {
                // A parse failure throws here, before any entry is added, so the catch below logs
                // it and the map comes back empty.
                JsonNode node = Json.getMapper().readTree(groupNeeds);
                // Only top-level keys are read; for a JSON array or a scalar the field iterator is
                // empty, and so is the map.
                Iterator<Map.Entry<String, JsonNode>> fields = node.fields();
                while (fields.hasNext()) {
                    Map.Entry<String, JsonNode> field = fields.next();
                    // asText turns numbers and booleans into their text, so 2 becomes "2", and
                    // turns a nested object or array into "".
                    needs.put(field.getKey(), field.getValue().asText());
                }
            } catch (IOException e) {
                Log.e(TAG, "getGroupNeeds: " + e);
            }
        }
        return needs;
    }
}
