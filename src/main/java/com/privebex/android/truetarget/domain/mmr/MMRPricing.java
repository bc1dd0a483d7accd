/*
 * Holds the below, average and above wholesale prices as whole numbers and returns them formatted
 * through StringFormatHelper.
 */
package com.privebex.android.truetarget.domain.mmr;

import com.privebex.android.helper.StringFormatHelper;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MMRPricing implements Serializable {

    @JsonProperty("below")
    private int below;

    @JsonProperty("average")
    private int average;

    @JsonProperty("above")
    private int above;

    /**
     * Uses the variant that shows N/A for zero, unlike average and above.
     */
    public CharSequence getBelow() {
        return StringFormatHelper.formatPriceWithNAForZero(below);
    }

    public void setBelow(int below) {
        this.below = below;
    }

    public CharSequence getAverage() {
        return StringFormatHelper.formatPrice(average);
    }

    public void setAverage(int average) {
        this.average = average;
    }

    public CharSequence getAbove() {
        return StringFormatHelper.formatPrice(above);
    }

    public void setAbove(int above) {
        this.above = above;
    }

    /**
     * Needs both ends above zero, so below 0 with above 15000 gives N/A. Otherwise it joins the
     * two formatted prices with a dash.
     */
    public String getRange() {
        if(below > 0 && above > 0) return getBelow() + " - " + getAbove();
        else return "N/A";
    }
}
