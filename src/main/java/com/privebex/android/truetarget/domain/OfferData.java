/*
 * A plain serializable holder for one vehicle's offer and bid data, bound from JSON by the
 * snake_case names on its fields with unknown properties ignored. The fields are protected so that
 * subclasses can read them directly. Every method only gets or sets one field, and no field is
 * checked against or derived from another.
 */
package com.privebex.android.truetarget.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Contains data about transactions related to a vehicle, which can include: offers, counter-offers, highest bid, etc
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OfferData implements Serializable {

    /**
     * Times are kept as the raw strings received. Nothing here parses them, so comparing or
     * formatting them is up to callers.
     */
    @JsonProperty("timestamp")
    protected String timestamp;

    @JsonProperty("offer_id")
    protected String offer_id;

    /**
     * This flag is an int rather than a boolean. A property missing from the JSON leaves it at 0.
     */
    @JsonProperty("live_offer")
    protected int live_offer;

    @JsonProperty("updated")
    protected String updated;

    @JsonProperty("expires")
    protected String expires;

    /**
     * Also an int flag, so callers decide whether to compare it with 1 or with non-zero, and it
     * stays 0 when absent.
     */
    @JsonProperty("expired")
    protected int expired;

    /**
     * The nested price objects stay null when their property is missing from the JSON, so callers
     * must check before reading them.
     */
    @JsonProperty("counter_offer")
    protected OfferPrice counter_offer;

    @JsonProperty("offer")
    protected OfferPrice offer;

    /**
     * The highest bid is kept as a string while the bid count is an int, so any numeric comparison
     * requires the caller to parse it first.
     */
    @JsonProperty("highest_bid")
    protected String highest_bid;

    @JsonProperty("bid_count")
    protected int bid_count;

    /**
     * Stays null until a value for this property is received.
     */
    @JsonProperty("cancelling_user_eid")
    protected String cancelling_user_eid;

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getCancelling_user_eid() {
        return cancelling_user_eid;
    }

    public void setCancelling_user_eid(String cancelling_user_eid) {
        this.cancelling_user_eid = cancelling_user_eid;
    }

    public String getHighest_bid() {
        return highest_bid;
    }

    public void setHighest_bid(String highest_bid) {
        this.highest_bid = highest_bid;
    }

    public int getExpired() {
        return expired;
    }

    public void setExpired(int expired) {
        this.expired = expired;
    }

    public String getOffer_id() {
        return offer_id;
    }

    public void setOffer_id(String offer_id) {
        this.offer_id = offer_id;
    }

    public int getLive_offer() {
        return live_offer;
    }

    public void setLive_offer(int live_offer) {
        this.live_offer = live_offer;
    }

    public int getBid_count() {
        return bid_count;
    }

    public void setBid_count(int bid_count) {
        this.bid_count = bid_count;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public String getExpires() {
        return expires;
    }

    public void setExpires(String expires) {
        this.expires = expires;
    }

    public OfferPrice getCounter_offer() {
        return counter_offer;
    }

    public void setCounter_offer(OfferPrice counter_offer) {
        this.counter_offer = counter_offer;
    }

    public OfferPrice getOffer() {
        return offer;
    }

    public void setOffer(OfferPrice offer) {
        this.offer = offer;
    }
}
