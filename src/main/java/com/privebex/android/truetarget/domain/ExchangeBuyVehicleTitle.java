/*
 * Jackson binds a vehicle title object and keeps its "status" and "type" strings as received.
 * Unknown fields are dropped, and absent ones make the getters return null.
 */
package com.privebex.android.truetarget.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ExchangeBuyVehicleTitle implements Serializable {

    @JsonProperty("status")
    private String status;

    @JsonProperty("type")
    private String type;

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }
}
