/*
 * Binds a smaller bid record than the full bid class: status, success, buyer user and dealer ids,
 * and bid and current price, all as strings. Keys not listed here are ignored during parsing.
 */
package com.privebex.android.truetarget.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ExchangeBuyRejectedBid implements Serializable {


    @JsonProperty("status")
    protected String status;

    @JsonProperty("buyer_user_eid")
    protected String buyer_user_eid;

    /**
     * Both prices are strings, so comparing bidPrice with currentPrice needs parsing first.
     */
    @JsonProperty("bidPrice")
    protected String bidPrice;

    /**
     * Kept as text, not a boolean, matching how the full bid record stores it.
     */
    @JsonProperty("success")
    protected String success;

    @JsonProperty("buyer_dealer_eid")
    protected String buyer_dealer_eid;

    @JsonProperty("currentPrice")
    protected String currentPrice;

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getBuyer_user_eid() {
        return buyer_user_eid;
    }

    public void setBuyer_user_eid(String buyer_user_eid) {
        this.buyer_user_eid = buyer_user_eid;
    }

    public String getBuyer_dealer_eid() {
        return buyer_dealer_eid;
    }

    public void setBuyer_dealer_eid(String buyer_dealer_eid) {
        this.buyer_dealer_eid = buyer_dealer_eid;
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


}
