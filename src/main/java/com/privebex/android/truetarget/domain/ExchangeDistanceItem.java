/*
 * Jackson fills one distance in two units from "miles" and "kilometers". Neither is derived from
 * the other, so one can be null while the other is set.
 */
package com.privebex.android.truetarget.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Distances are kept as the received text; callers parse them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExchangeDistanceItem implements Serializable {

    @JsonProperty("miles")
    private String miles;

    @JsonProperty("kilometers")
    private String kilometers;

    public String getMiles() {
        return miles;
    }

    public String getKilometers() {
        return kilometers;
    }
}
