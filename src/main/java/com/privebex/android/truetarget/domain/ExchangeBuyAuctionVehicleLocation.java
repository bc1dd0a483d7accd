/*
 * Jackson binds the auction vehicle's location object, keeping only its "city" text and dropping
 * any other field in the JSON.
 */
package com.privebex.android.truetarget.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ExchangeBuyAuctionVehicleLocation implements Serializable {

    @JsonProperty("city")
    private String city;

    public String getCity() {
        return city;
    }
}
