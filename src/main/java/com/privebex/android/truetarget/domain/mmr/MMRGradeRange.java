/*
 * Jackson reads "min" and "max" as ints; for example, min 10 and max 50 span grades 1.0 to 5.0,
 * and a missing bound reads as 0.
 */
package com.privebex.android.truetarget.domain.mmr;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Grade bounds in tenths, e.g. 10 for grade 1.0.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MMRGradeRange implements Serializable {

    @JsonProperty("min")
    private int min;

    @JsonProperty("max")
    private int max;

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }
}
