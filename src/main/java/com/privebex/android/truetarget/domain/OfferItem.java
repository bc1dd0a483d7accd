/*
 * Holds one offer record read from JSON by Jackson. Each field is bound to a snake_case key, and
 * any other key in the input is skipped through ignoreUnknown. The getters and setters only read
 * and write the matching field. Serializable allows an instance to be written out whole. Prices,
 * dates and statuses are kept as strings, except offer_price and expired, which are ints.
 */
package com.privebex.android.truetarget.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OfferItem implements Serializable {
	/**
	 * Fields are protected, so subclasses can read them directly as well as through the accessors.
	 */
	@JsonProperty(value = "dealer_name")
    protected String dealerName;
	@JsonProperty(value = "counter_status")
    protected String counterStatus;
	@JsonProperty(value = "buyer_user_eid")
    protected String buyerUserEid;
	@JsonProperty(value = "status")
    protected String status;
	@JsonProperty(value = "offer_date")
    protected String offerDate;
    /**
     * Stored as an int, so a missing offer_price key leaves 0, while counter_price below keeps
     * whatever text the JSON holds.
     */
    @JsonProperty(value = "offer_price")
    protected int offerPrice;
    @JsonProperty(value = "buyer_dealer_eid")
    protected String buyerDealerEid;
    @JsonProperty(value = "offer_status")
    protected String offerStatus;
    /**
     * Unlike offerPrice, the counter price is a String, so a caller must parse it before doing any
     * arithmetic with it.
     */
    @JsonProperty(value = "counter_price")
    protected String counterPrice;
    /**
     * expired is an int while expires is a String; when their keys are absent, expired stays 0 and
     * expires stays null.
     */
    @JsonProperty(value = "expired")
    protected int expired;
    @JsonProperty(value = "offer_id")
    protected String offerId;
    @JsonProperty(value = "expires")
    protected String expires;

    public String getDealerName() {
		return dealerName;
	}

	public void setDealerName(String dealerName) {
		this.dealerName = dealerName;
	}

	public String getCounterStatus() {
		return counterStatus;
	}

	public void setCounterStatus(String counterStatus) {
		this.counterStatus = counterStatus;
	}

	public String getBuyerUserEid() {
		return buyerUserEid;
	}

	public void setBuyerUserEid(String buyerUserEid) {
		this.buyerUserEid = buyerUserEid;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getOfferDate() {
		return offerDate;
	}

	public void setOfferDate(String offerDate) {
		this.offerDate = offerDate;
	}

	public int getOfferPrice() {
		return offerPrice;
	}

	public void setOfferPrice(int offerPrice) {
		this.offerPrice = offerPrice;
    }

	public String getBuyerDealerEid() {
		return buyerDealerEid;
	}

	public void setBuyerDealerEid(String buyerDealerEid) {
		this.buyerDealerEid = buyerDealerEid;
	}

	public String getOfferStatus() {
		return offerStatus;
	}

	public void setOfferStatus(String offerStatus) {
		this.offerStatus = offerStatus;
	}

	public String getCounterPrice() {
		return counterPrice;
	}

	public void setCounterPrice(String counterPrice) {
		this.counterPrice = counterPrice;
	}

	public int getExpired() {
		return expired;
	}

	public void setExpired(int expired) {
		this.expired = expired;
	}

	public String getOfferId() {
		return offerId;
	}

	public void setOfferId(String offerId) {
		this.offerId = offerId;
    }

	public String getExpires() {
		return expires;
	}

	public void setExpires(String expires) {
		this.expires = expires;
	}
}
