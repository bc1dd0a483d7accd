/*
 * Holds one value entry from an MMR JSON response, filled by Jackson and ignoring unknown keys.
 * Flat fields bind directly by name. Custom setters unpack nested objects: adjustedPricing fills
 * the adjusted wholesale price and adjustment strings, href yields mid, and description fills
 * year, make, model, trim and subSeries. Some getters return display text instead of raw values,
 * such as the grade divided by ten and the odometer with its units appended.
 */
package com.privebex.android.truetarget.domain.mmr;

import com.privebex.android.helper.StringFormatHelper;
import com.privebex.android.helper.Utils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.Serializable;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MMRValueItem implements Serializable {

    @JsonProperty("bestMatch")
    private boolean bestMatch;

    @JsonProperty("averageGrade")
    private int averageGrade;

    @JsonProperty("averageOdometer")
    private int averageOdometer;

    @JsonProperty("odometerUnits")
    private String odometerUnits;

    @JsonProperty("currency")
    private String currency;

    /**
     * Filled from the "wholesale" entry inside adjustedPricing by setAdjustedPricing, not from a
     * top-level key of its own.
     */
    MMRPricing adjustedWholesale;

    /**
     * Taken from the "Color" entry of adjustedPricing.adjustedBy; stays null when that entry is
     * absent.
     */
    private String adjustedByColor;

    private String adjustedByOdometer;

    @JsonProperty("wholesale")
    MMRPricing wholesale;

    private String mid;

    private int year;

    private String model;

    private String make;

    private String trim;

    /**
     * Jackson hands over the adjustedPricing object as a plain map. The wholesale part is turned
     * into a tree, written back out as JSON text and read again as MMRPricing. A read failure is
     * printed and leaves adjustedWholesale as it was. A null map changes nothing.
     */
    @SuppressWarnings("unchecked")
    @JsonProperty("adjustedPricing")
    public void setAdjustedPricing(Map<String, Object> jsonMap) {
        ObjectMapper mapper = new ObjectMapper();
        if(jsonMap != null) {
            if (jsonMap.containsKey("wholesale")) {
                JsonNode node = mapper.valueToTree(jsonMap.get("wholesale"));
                try {
                    this.adjustedWholesale = mapper.readValue(node.toString(), MMRPricing.class);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(jsonMap.containsKey("adjustedBy")) {
                // Unchecked cast: adjustedBy is expected to be a JSON object whose values are
                // strings, or reading a non-string value fails with ClassCastException.
                Map<String, String> adjustedBy = (Map<String, String>) jsonMap.get("adjustedBy");
                if(adjustedBy.containsKey("Color"))
                    this.adjustedByColor = adjustedBy.get("Color");
                if(adjustedBy.containsKey("Odometer"))
                    this.adjustedByOdometer = adjustedBy.get("Odometer");
            }
        }
    }

    private String subSeries;

    /**
     * Keeps only the last path segment, after cutting any query string. For
     * "/valuations/XYZ?country=US" it cuts to "/valuations/XYZ", and mid becomes "XYZ". A value
     * with no "/" is kept whole, since lastIndexOf returns -1.
     */
    @JsonProperty("href")
    public void setMidFromHref(String href) {
        if (href != null) {
            int queryStart = href.indexOf("?");
            // Drop the query string, if any, before taking the last path segment
            String mid = queryStart >= 0 ? href.substring(0, queryStart) : href;
            this.mid = mid.substring(mid.lastIndexOf("/") + 1);
        }
    }

    //"description": {"year", "make", "model", "trim", "subSeries"}
    @JsonProperty("description")
    public void setDescription(Map<String, Object> jsonMap) {
        // Each key is optional, and missing keys leave the field unchanged. year is cast to
        // Integer, so it must arrive as a JSON integer. Values of another type throw
        // ClassCastException.
        if(jsonMap.containsKey("year")) {
            this.year = (Integer)jsonMap.get("year");
        }

        if(jsonMap.containsKey("make")) {
            this.make = (String)jsonMap.get("make");
        }

        if (jsonMap.containsKey("model")) {
            this.model = (String)jsonMap.get("model");
        }

        if (jsonMap.containsKey("trim")) {
            this.trim = (String)jsonMap.get("trim");
        }

        if (jsonMap.containsKey("subSeries")) {
            this.subSeries = (String)jsonMap.get("subSeries");
        }
    }

    public String getMMRVehicleDescription() {
        // year is always passed as text, so an unset year contributes "0".
        return Utils.getSpaceSeparated(String.valueOf(this.year), this.make, this.model, this.trim);
    }

    public boolean isBestMatch() {
        return bestMatch;
    }

    public void setBestMatch(boolean bestMatch) {
        this.bestMatch = bestMatch;
    }

    /**
     * Integer division truncates: a stored 45 or 49 both display as "4".
     */
    public String getAverageGrade() {return String.valueOf(this.averageGrade/10);}

    public void setAverageGrade(int averageGrade) {
        this.averageGrade = averageGrade;
    }

    /**
     * Mileage is formatted by the helper, then a space and the unit string are appended.
     */
    public String getAverageOdometer() {return StringFormatHelper.formatMileageWithoutUnit(averageOdometer)+" "+ this.odometerUnits;}

    public void setAverageOdometer(int averageOdometer) {
        this.averageOdometer = averageOdometer;
    }

    public String getOdometerUnits() {
        return odometerUnits;
    }

    public void setOdometerUnits(String odometerUnits) {
        this.odometerUnits = odometerUnits;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public MMRPricing getAdjustedWholesale() {
        return adjustedWholesale;
    }

    public void setAdjustedWholesale(MMRPricing adjustedWholesale) {
        this.adjustedWholesale = adjustedWholesale;
    }

    public String getAdjustedByColor() {
        return adjustedByColor;
    }

    public void setAdjustedByColor(String adjustedByColor) {
        this.adjustedByColor = adjustedByColor;
    }

    public String getAdjustedByOdometer() {
        return adjustedByOdometer;
    }

    public void setAdjustedByOdometer(String adjustedByOdometer) {
        this.adjustedByOdometer = adjustedByOdometer;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public MMRPricing getWholesale() {
        return wholesale;
    }

    public void setWholesale(MMRPricing wholesale) {
        this.wholesale = wholesale;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getModel() {
        return this.model;
    }

    public String getTrim() {
        return trim;
    }

    public void setTrim(String trim) {
        this.trim = trim;
    }
}
