/*
 * Jackson reads a vehicle relation's "name" and "type" and ignores other keys. There are no
 * setters, so both values come only from parsing.
 */
package com.privebex.android.truetarget.domain.iim;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class IIMVehicleRelation implements Serializable {

    @JsonProperty("name")
    private String name;

    @JsonProperty("type")
    private String type;

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
