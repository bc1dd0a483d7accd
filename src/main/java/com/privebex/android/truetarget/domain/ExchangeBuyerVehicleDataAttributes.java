/*
 * Wraps the single title_status value found under a vehicle's vehicle_attributes key. Unknown keys
 * in that object are ignored, and an absent title_status leaves the field null.
 */
package com.privebex.android.truetarget.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ExchangeBuyerVehicleDataAttributes implements Serializable {


    @JsonProperty("title_status")
    private String title_status;

    public String getTitle_status() {
        return title_status;
    }

    public void setTitle_status(String title_status) {
        this.title_status = title_status;
    }


}
