/*
 * Holds the trim, region and grade chosen for an MMR valuation, as read from JSON.
 */
package com.privebex.android.truetarget.domain.mmr;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MMRConfiguration implements Serializable {

    @JsonProperty("trim")
    private String trim;

    @JsonProperty("region")
    private String region;

    /**
     * Kept in tenths, and stays -1 when the JSON has no grade. getGrade divides by 10, so 35 reads
     * back as 3.5.
     */
    @JsonProperty("grade")
    private int grade = -1;

    public String getTrim() {
        return trim;
    }

    public void setTrim(String trim) {
        this.trim = trim;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public float getGrade() {
        return grade/10f;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }
}
