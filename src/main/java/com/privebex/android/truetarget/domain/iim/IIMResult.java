/*
 * Wraps one named result of the IIM response: a list of metric aggregations read from data and a
 * list of vehicle relations read from parent. Each metric getter scans data, either by metric name
 * alone or by metric plus aggregation set, and returns the raw string value or null. The buy and
 * sell checks build on those lookups and parse target_deficiency and inventory as floats only
 * after the string passes Utils.isNumeric.
 */
package com.privebex.android.truetarget.domain.iim;

import com.privebex.android.helper.Utils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class IIMResult implements Serializable {

    @JsonProperty("name")
    private String name;

    @JsonProperty("type")
    private String type;

    @JsonProperty("data")
    private List<IIMAggregation> data;

    /**
     * Filled from the JSON key parent, not from a key named after the field.
     */
    @JsonProperty("parent")
    private List<IIMVehicleRelation> vehicleRelations;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<IIMAggregation> getData() {
        return data;
    }

    public void setData(List<IIMAggregation> data) {
        this.data = data;
    }

    public List<IIMVehicleRelation> getVehicleRelations() {
        return vehicleRelations;
    }

    public void setVehicleRelations(List<IIMVehicleRelation> vehicleRelations) {
        this.vehicleRelations = vehicleRelations;
    }


    /**
     * Will return null if aggregation is not found or its value is null in JSON.
     */

    public String getScore() { return getAggregationValue("score"); }

    public String getProfitPerDay() { return getAggregationValue("profit_per_day"); }

    /**
     * False whenever profit_per_day is missing; otherwise the value goes through Utils.formatToInt
     * and then Utils.isNegativeNumber.
     */
    public boolean isNegativeProfit() {
        return getProfitPerDay() != null && Utils.isNegativeNumber(Utils.formatToInt(getProfitPerDay()));
    }

    public String getSales() { return getAggregationValue("sales"); }

    private String getVolumePerMonth() { return getAggregationValue("volume_per_month"); }

    /**
     * Returns the formatted volume only when volume_per_month is present and numeric, else null.
     */
    public String getVolPerMonth() {
        String volPerMonth = getVolumePerMonth();
        return volPerMonth != null && Utils.isNumeric(volPerMonth) ? Utils.formatToInt(volPerMonth) : null;
    }

    public String getInStock() { return getAggregationValue("inventory"); }

    public String getTurnRate() { return getAggregationValue("turn_rate"); }

    /**
     * Returns the first entry whose metric matches and whose value is non-null. A match with a
     * null value is skipped, so a later entry with the same metric can still answer. Each entry's
     * metric must be non-null, since equals is called on it.
     */
    private String getAggregationValue(String metric) {
        if(data != null && data.size() >= 1) {
            for(IIMAggregation aggregation : data) {
                if(aggregation.getMetric().equals(metric)) {
                    if(aggregation.getValue() != null) {
                        return aggregation.getValue();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same scan as getAggregationValue, but an entry must also match the aggregation set, as in
     * year with 75_percentile.
     */
    private String getMetricAggregationSetValue(String metric, String aggregationSet) {
        if(data != null && data.size() >= 1) {
            for(IIMAggregation aggregation : data) {
                if(aggregation.getMetric().equals(metric) && aggregation.getAggregation().equals(aggregationSet)) {
                    if(aggregation.getValue() != null) {
                        return aggregation.getValue();
                    }
                }
            }
        }
        return null;
    }

    /**
     * True only for a numeric target_deficiency above zero: "3" gives true, while "0" or "-2" give
     * false. The && chain keeps parseFloat from seeing a null or non-numeric string.
     */
    public boolean isBuyItem() {
        String targetDeficiency = getTargetDeficiency();
        return targetDeficiency != null && Utils.isNumeric(targetDeficiency) &&
                Float.parseFloat(targetDeficiency) > 0;
    }

    /**
     * Needs both a negative target_deficiency and a positive inventory: "-2" with "5" gives true,
     * and "-2" with "0" gives false.
     */
    public boolean isSellItem() {
        String targetDeficiency = getTargetDeficiency();
        String inStock = getInStock();
        return (targetDeficiency != null && Utils.isNumeric(targetDeficiency) &&
                Float.parseFloat(targetDeficiency) < 0) &&
                (inStock != null && Utils.isNumeric(inStock) &&
                Float.parseFloat(inStock) > 0);
    }

    public String getYearStart() {
        String yearStart = getMetricAggregationSetValue("year", "75_percentile");
        return yearStart;
    }

    public String getYearEnd() {
        return getMetricAggregationSetValue("year", "25_percentile");
    }

    public String getMedianProfit() {
        return getMetricAggregationSetValue("profit", "50_percentile");
    }

    public String getTargetDeficiency() {
        return getAggregationValue("target_deficiency");
    }

    /**
     * Returns the name of the first relation typed make_model, or null; vehicleRelations must be
     * non-null before calling.
     */
    public String getMakeModel() {
        for(IIMVehicleRelation vehicleRelation : vehicleRelations) {
            if (vehicleRelation.getType().equals("make_model")) {
                return vehicleRelation.getName();
            }
        }
        return null;
    }
}
