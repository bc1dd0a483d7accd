/*
 * Models one auction listing received as JSON, plus two Long columns, id and vehicleId, that tie
 * it to locally stored data. Most fields keep the JSON key as their Java name, underscores
 * included, and most have a plain getter and setter that store and return the value unchanged.
 * Nested bids, events, offer data and the condition report are typed by classes in this package.
 * getDateCreated is the only method that derives a value.
 */
package com.privebex.android.truetarget.domain;

import com.privebex.android.database.annotation.ForeignKey;
import com.privebex.android.database.annotation.PrimaryKey;
import com.privebex.android.database.annotation.SyncKey;
import com.privebex.android.database.annotation.Table;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * The table name and key annotations come from the app's own database package. Jackson skips any
 * JSON key not declared here, so extra server fields do not break parsing.
 */
@Table("AuctionItem")
@JsonIgnoreProperties(ignoreUnknown = true)
public class AuctionItem implements Serializable {

    // First section is fields from the database.
    @PrimaryKey
    private Long id;

    @SyncKey
    @ForeignKey
    private Long vehicleId;

    @JsonProperty("vehicle_eid")
    protected String vehicle_eid;

    /**
     * List and object fields stay null when their key is absent from the JSON, so callers must
     * check before iterating events or bids or reading nested reports.
     */
    @JsonProperty("events")
    protected List<ExchangeEventsData> events;

    /**
     * This String id from the JSON is kept apart from the Long id key above; nothing in this class
     * relates the two.
     */
    @JsonProperty("_id")
    protected String _id;

    @JsonProperty("view")
    protected String view;

    /**
     * Numeric fields are primitives, so a missing key leaves them at 0, and a 0 here cannot be
     * told apart from an absent value.
     */
    @JsonProperty("number_views")
    protected int number_views;

    /**
     * Read by getDateCreated, which treats 0 as no date.
     */
    @JsonProperty("created_on")
    protected long created_on;

    @JsonProperty("version")
    protected int version;

    /**
     * The JSON key dealer_eid is renamed here and is exposed only through getSellerDealerEid and
     * setSellerDealerEid.
     */
    @JsonProperty("dealer_eid")
    protected String sellerDealerEid;

    @JsonProperty("auction_type")
    protected String auction_type;

    @JsonProperty("host_auction_id")
    protected String host_auction_id;

    @JsonProperty("status")
    protected String status;

    /**
     * buyNowPrice and buy_now are separate JSON keys held in separate ints; nothing here copies
     * one into the other.
     */
    @JsonProperty("buyNowPrice")
    protected int buyNowPrice;

    @JsonProperty("buy_now")
    protected int buy_now;

    @JsonProperty("group_name")
    protected String group_name;

    @JsonProperty("note")
    protected String note;

    @JsonProperty("auction_host")
    protected String auction_host;

    @JsonProperty("bids")
    protected List<ExchangeBuyBids> bids;

    @JsonProperty("countered_bid")
    protected ExchangeCounteredBid countered_bid;

    /**
     * Unlike its neighbours this field is private, so subclasses reach it only through
     * getRejected_bid and setRejected_bid.
     */
    @JsonProperty("rejected_bid")
    private ExchangeBuyRejectedBid rejected_bid;

    @JsonProperty("end_date_string")
    protected String end_date_string;

    @JsonProperty("offer_data")
    protected OfferData offer_data;

    @JsonProperty("condition_report")
    protected ExchangeVehicleConditionReport condition_report;

    @JsonProperty("bid_increment_value")
    protected int bid_increment_value;

    @JsonProperty("start_now")
    protected int start_now;

    @JsonProperty("group_display_type")
    protected String group_display_type;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(Long vehicleId) {
        this.vehicleId = vehicleId;
    }

    public ExchangeBuyRejectedBid getRejected_bid() {
        return rejected_bid;
    }

    public void setRejected_bid(ExchangeBuyRejectedBid rejected_bid) {
        this.rejected_bid = rejected_bid;
    }

    public ExchangeCounteredBid getCountered_bid() {
        return countered_bid;
    }

    public void setCountered_bid(ExchangeCounteredBid countered_bid) {
        this.countered_bid = countered_bid;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }


    public String getView() {
        return view;
    }

    public void setView(String view) {
        this.view = view;
    }

    public int getNumber_views() {
        return number_views;
    }

    public void setNumber_views(int number_views) {
        this.number_views = number_views;
    }

    public long getCreated_on() {
        return created_on;
    }

    public void setCreated_on(int created_on) {
        this.created_on = created_on;
    }

    public OfferData getOffer_data() {
        return offer_data;
    }

    public void setOffer_data(OfferData offer_data) {
        this.offer_data = offer_data;
    }

    public int getBuy_now() {
        return buy_now;
    }

    public void setBuy_now(int buy_now) {
        this.buy_now = buy_now;
    }

    public String getSellerDealerEid() {
        return sellerDealerEid;
    }

    public void setSellerDealerEid(String sellerDealerEid) {
        this.sellerDealerEid = sellerDealerEid;
    }

    public String getVehicle_eid() {
        return vehicle_eid;
    }

    public void setVehicle_eid(String vehicle_eid) {
        this.vehicle_eid = vehicle_eid;
    }

    public int getBid_increment_value() {
        return bid_increment_value;
    }

    public void setBid_increment_value(int bid_increment_value) {
        this.bid_increment_value = bid_increment_value;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public List<ExchangeEventsData> getEvents() {
        return events;
    }

    public void setEvents(List<ExchangeEventsData> events) {
        this.events = events;
    }

    public String getGroup_display_type() {
        return group_display_type;
    }

    public void setGroup_display_type(String group_display_type) {
        this.group_display_type = group_display_type;
    }

    public ExchangeVehicleConditionReport getCondition_report() {
        return condition_report;
    }

    public void setCondition_report(ExchangeVehicleConditionReport condition_report) {
        this.condition_report = condition_report;
    }

    public String getAuction_host() {
        return auction_host;
    }

    public void setAuction_host(String auction_host) {
        this.auction_host = auction_host;
    }


    public List<ExchangeBuyBids> getBids() {
        return bids;
    }

    public void setBids(List<ExchangeBuyBids> bids) {
        this.bids = bids;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getStart_now() {
        return start_now;
    }

    public void setStart_now(int start_now) {
        this.start_now = start_now;
    }

    public int getBuyNowPrice() {
        return buyNowPrice;
    }

    public void setBuyNowPrice(int buyNowPrice) {
        this.buyNowPrice = buyNowPrice;
    }

    public String getAuction_type() {
        return auction_type;
    }

    public void setAuction_type(String auction_type) {
        this.auction_type = auction_type;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public String getHost_auction_id() {
        return host_auction_id;
    }

    public void setHost_auction_id(String host_auction_id) {
        this.host_auction_id = host_auction_id;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Multiplies by 1000L so the product is computed as a long in milliseconds, as Date expects;
     * for example, 90 becomes 90000. Zero, which is also the value when the JSON had no
     * created_on, returns null rather than a Date at the epoch.
     */
    public Date getDateCreated() {
        if (created_on != 0) {
            // created_on is in seconds
            return new Date(created_on * 1000L);
        }
        return null;
    }
}
