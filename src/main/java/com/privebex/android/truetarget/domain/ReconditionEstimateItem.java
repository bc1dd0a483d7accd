/*
 * Holds one recondition line that Jackson reads from "key" and "value" and that toJson writes back
 * as a JSON object string.
 */
package com.privebex.android.truetarget.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.json.JSONObject;

/**
 * One addition or deduction line: a description (key) and an amount (value).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReconditionEstimateItem {

    @JsonProperty(value = "key")
    private String key;

    @JsonProperty(value = "value")
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * The item as a JSON object text, e.g. {"key": "Tires", "value": "400"}; null fields give "".
     */
    public String toJson() {
        // JSONObject.quote escapes quotes and backslashes, so a key such as 5" rim becomes "5\"
        // rim" and the text stays valid JSON. The value is always written as a JSON string, never
        // as a number.
        return "{\"key\": " + JSONObject.quote(key) + ", \"value\": " + JSONObject.quote(value) + "}";
    }
}
