/*
 * Jackson binds one optional equipment entry and keeps only its "name". Other fields are skipped,
 * and a missing name reads as null.
 */
package com.privebex.android.truetarget.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ExchangeOptionalEquipmentData implements Serializable {

    @JsonProperty("name")
    private String name;

    public String getName() {
        return name;
    }
}
