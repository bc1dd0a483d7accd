/*
 * Jackson maps all four fields, and because each private field is annotated, it is written even
 * without a getter. dataSet has only a setter and value only a getter, so dataSet is filled by the
 * caller for an outgoing request while value arrives from the server.
 */
package com.privebex.android.truetarget.domain.iim;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class IIMAggregation implements Serializable {

    @JsonProperty("dataSet")
    private String dataSet;

    @JsonProperty("metric")
    private String metric;

    @JsonProperty("aggregation")
    private String aggregation;

    @JsonProperty("value")
    private String value;

    public void setDataSet(String dataSet) {
        this.dataSet = dataSet;
    }

    public String getMetric() {
        return metric;
    }

    public void setMetric(String metric) {
        this.metric = metric;
    }

    public String getAggregation() {
        return aggregation;
    }

    public void setAggregation(String aggregation) {
        this.aggregation = aggregation;
    }

    public String getValue() {
        return value;
    }
}
