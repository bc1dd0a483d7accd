/*
 * Holds a dealer's city as a string and its state as a nested ExchangeDealerAddressState object,
 * both bound from JSON by Jackson with unknown keys skipped. Either field is null when its key is
 * absent.
 */
package com.privebex.android.truetarget.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ExchangeDealerAddress implements Serializable {
    @JsonProperty("city")
    protected String city;
    @JsonProperty("state")
    protected ExchangeDealerAddressState state;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public ExchangeDealerAddressState getState() {
        return state;
    }

    public void setState(ExchangeDealerAddressState state) {
        this.state = state;
    }
}
