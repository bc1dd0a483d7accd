/*
 * Groups four sections of report data, each a PillarData, together with an enabled flag, and
 * Jackson binds every field from the JSON key of the same name while ignoring unknown keys. Any
 * section missing from the JSON stays null, so its getter returns null. Being Serializable, an
 * instance can be written with Java serialization together with its sections, which are
 * Serializable as well.
 */
package com.privebex.android.truetarget.domain.carfax;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FourPillar implements Serializable {
    @JsonProperty("fourPillarsEnabled")
    private boolean fourPillarsEnabled;
    @JsonProperty("owner")
    private PillarData owner;
    @JsonProperty("accident")
    private PillarData accident;
    @JsonProperty("useType")
    private PillarData useType;
    @JsonProperty("serviceRecord")
    private PillarData serviceRecord;

    public boolean isFourPillarsEnabled() {
        return fourPillarsEnabled;
    }

    public void setFourPillarsEnabled(boolean fourPillarsEnabled) {
        this.fourPillarsEnabled = fourPillarsEnabled;
    }

    public PillarData getOwner() {
        return owner;
    }

    public void setOwner(PillarData owner) {
        this.owner = owner;
    }

    public PillarData getAccident() {
        return accident;
    }

    public void setAccident(PillarData accident) {
        this.accident = accident;
    }

    public PillarData getUseType() {
        return useType;
    }

    public void setUseType(PillarData useType) {
        this.useType = useType;
    }

    public PillarData getServiceRecord() {
        return serviceRecord;
    }

    public void setServiceRecord(PillarData serviceRecord) {
        this.serviceRecord = serviceRecord;
    }
}
