/*
 * Holds the fields of a countered-bid record read by Jackson, each kept as a String. Because of
 * the crosswise mapping, getBidPrice returns the value sent under countered_bid, and
 * getCountered_bid returns the value sent under bidPrice.
 */
package com.privebex.android.truetarget.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ExchangeCounteredBid implements Serializable {

    // the "countered_bid" and "bidPrice" keys map crosswise onto the fields of the other name
    @JsonProperty("bidPrice")
    private String countered_bid;
    @JsonProperty("counterStatus")
    private String counterStatus;
    @JsonProperty("countered_bid")
    private String bidPrice;
    /**
     * Prices are kept as the strings sent, with no parsing. counterPrice and the two bid fields
     * need converting before any math.
     */
    @JsonProperty("counterPrice")
    private String counterPrice;
    @JsonProperty("buyer_user_eid")
    private String buyer_user_eid;
    /**
     * success is a String, not a boolean, so callers compare its text. A missing key leaves it
     * null.
     */
    @JsonProperty("success")
    private String success;

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public String getCounterPrice() {
        return counterPrice;
    }

    public void setCounterPrice(String counterPrice) {
        this.counterPrice = counterPrice;
    }

    public String getBuyer_user_eid() {
        return buyer_user_eid;
    }

    public void setBuyer_user_eid(String buyer_user_eid) {
        this.buyer_user_eid = buyer_user_eid;
    }

    public String getBidPrice() {
        return bidPrice;
    }

    public void setBidPrice(String bidPrice) {
        this.bidPrice = bidPrice;
    }

    public String getCountered_bid() {
        return countered_bid;
    }

    public void setCountered_bid(String countered_bid) {
        this.countered_bid = countered_bid;
    }

    public String getCounterStatus() {
        return counterStatus;
    }

    public void setCounterStatus(String counterStatus) {
        this.counterStatus = counterStatus;
    }


}
