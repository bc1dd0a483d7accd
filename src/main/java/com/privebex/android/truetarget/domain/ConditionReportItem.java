/*
 * Jackson-mapped question item, with unknown JSON fields ignored. Only value has a setter, so an
 * answer can change while key, label and the nested tire item stay as they were read.
 */
package com.privebex.android.truetarget.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * One condition report question: the form key it is posted under, its label and its "1"/"0"
 * answer. "needs tires" also carries the tire count as a nested item.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ConditionReportItem implements Serializable {

    @JsonProperty("key")
    private String key;

    @JsonProperty("label")
    private String label;

    @JsonProperty("value")
    private String value;

    /**
     * An item of the same type nested under its own JSON key; null when the JSON has no such
     * field.
     */
    @JsonProperty("num_tires_needed")
    private ConditionReportItem numTiresNeeded;

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    /**
     * The only mutable field, so answers are recorded by changing the item in place.
     */
    public void setValue(String value) {
        this.value = value;
    }

    public ConditionReportItem getNumTiresNeeded() {
        return numTiresNeeded;
    }
}
