/*
 * Jackson maps type, name, "externalId" and rank, and callers can also build an instance through
 * the setters. name can be set but has no getter here, so it is carried only in the JSON, and rank
 * is an int that reads 0 when the JSON omits it.
 */
package com.privebex.android.truetarget.domain.iim;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class IIMContext implements Serializable {

    @JsonProperty("type")
    private String type;

    @JsonProperty("name")
    private String name;

    @JsonProperty("externalId")
    private String externalId;

    @JsonProperty("rank")
    private int rank;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}
