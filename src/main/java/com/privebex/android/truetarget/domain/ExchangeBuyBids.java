/*
 * Carries one bid record from an exchange listing, parsed from JSON: status, buyer user and dealer
 * ids, prices, time values and nested bid type details. The JSON keys mix snake case and camel
 * case, so each annotation must match the server key exactly as written. Fields are protected, and
 * every one has a plain getter and setter.
 */
package com.privebex.android.truetarget.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ExchangeBuyBids implements Serializable {


    @JsonProperty("status")
    protected String status;

    @JsonProperty("buyer_user_eid")
    protected String buyer_user_eid;

    /**
     * Prices here and in priceAtBidTime and currentPrice are strings, so any arithmetic or
     * comparison needs parsing by the caller.
     */
    @JsonProperty("bidPrice")
    protected String bidPrice;

    /**
     * A plain int rather than a Date; like updated_on and created_on, any conversion to a date is
     * left to the caller.
     */
    @JsonProperty("bid_time")
    protected int bid_time;

    /**
     * Parsed by Jackson into a nested BidTypeInfo object from the bidTypeInfo key.
     */
    @JsonProperty("bidTypeInfo")
    protected BidTypeInfo bidTypeInfo;

    @JsonProperty("priceAtBidTime")
    protected String priceAtBidTime;

    /**
     * Kept as a string, not a boolean, so callers compare its text.
     */
    @JsonProperty("success")
    protected String success;

    @JsonProperty("buyer_dealer_eid")
    protected String buyer_dealer_eid;

    /**
     * Free-form string copied from the offerResponse key without interpretation.
     */
    @JsonProperty("offerResponse")
    protected String offerResponse;

    @JsonProperty("updated_on")
    protected int updated_on;

    /**
     * A string as sent by the server; nothing in this class reads or converts it.
     */
    @JsonProperty("proxyBid")
    protected String proxyBid;

    @JsonProperty("bidId")
    protected String bidId;

    @JsonProperty("created_on")
    protected int created_on;

    @JsonProperty("currentPrice")
    protected String currentPrice;


    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public String getBuyer_user_eid() {
        return buyer_user_eid;
    }

    public void setBuyer_user_eid(String buyer_user_eid) {
        this.buyer_user_eid = buyer_user_eid;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPriceAtBidTime() {
        return priceAtBidTime;
    }

    public void setPriceAtBidTime(String priceAtBidTime) {
        this.priceAtBidTime = priceAtBidTime;
    }

    public String getBuyer_dealer_eid() {
        return buyer_dealer_eid;
    }

    public void setBuyer_dealer_eid(String buyer_dealer_eid) {
        this.buyer_dealer_eid = buyer_dealer_eid;
    }

    public int getUpdated_on() {
        return updated_on;
    }

    public void setUpdated_on(int updated_on) {
        this.updated_on = updated_on;
    }

    public String getBidPrice() {
        return bidPrice;
    }

    public void setBidPrice(String bidPrice) {
        this.bidPrice = bidPrice;
    }

    public String getCurrentPrice() {
        return currentPrice;
    }

    public void setCurrentPrice(String currentPrice) {
        this.currentPrice = currentPrice;
    }

    public String getOfferResponse() {
        return offerResponse;
    }

    public void setOfferResponse(String offerResponse) {
        this.offerResponse = offerResponse;
    }

    public String getProxyBid() {
        return proxyBid;
    }

    public void setProxyBid(String proxyBid) {
        this.proxyBid = proxyBid;
    }

    public int getCreated_on() {
        return created_on;
    }

    public void setCreated_on(int created_on) {
        this.created_on = created_on;
    }

    public BidTypeInfo getBidTypeInfo() {
        return bidTypeInfo;
    }

    public void setBidTypeInfo(BidTypeInfo bidTypeInfo) {
        this.bidTypeInfo = bidTypeInfo;
    }

    public String getBidId() {
        return bidId;
    }

    public void setBidId(String bidId) {
        this.bidId = bidId;
    }

    public int getBid_time() {
        return bid_time;
    }

    public void setBid_time(int bid_time) {
        this.bid_time = bid_time;
    }
}
