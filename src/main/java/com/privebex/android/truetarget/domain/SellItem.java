/*
 * Jackson maps "stock_number" onto the field and ignores every other key, so each entry carries
 * only that number, which is null when absent.
 */
package com.privebex.android.truetarget.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One vehicle the dealer should sell, identified by its stock number.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SellItem {

    @JsonProperty("stock_number")
    private String stock_number;

    public String getStock_number() {
        return stock_number;
    }
}
