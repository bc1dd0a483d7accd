/*
 * Holds one vehicle listing as Jackson reads it from JSON and as it is kept through the storage
 * annotations, with plain getters and setters over its fields. Each payload key is bound to a
 * field by @JsonProperty, and keys with no matching property are skipped, so a missing key leaves
 * its field null or 0. Nested parts such as colors, media, auction and dealer are kept as their
 * own objects, and the getters return the same references. getTitle is the only derived value, and
 * it is built from year, make and model.
 */
package com.privebex.android.truetarget.domain;

import com.privebex.android.database.annotation.PrimaryKey;
import com.privebex.android.database.annotation.SyncKey;
import com.privebex.android.database.annotation.Table;
import com.privebex.android.truetarget.domain.options.VehicleColor;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * The storage annotations name the table, mark id as the primary key, and mark vin,
 * sellerDealerEid and dealerEid as sync keys. Java serialization of an instance also needs each
 * nested type to be serializable.
 */
@Table("ExchangeBuyerVehicle")
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExchangeBuyerVehicle implements Serializable {
    @PrimaryKey
    private Long id;
    @SyncKey
    @JsonProperty("vin")
    protected String vin;
    @JsonProperty("eid")
    protected String eid;
    @SyncKey
    @JsonProperty("dealer_eid")
    protected String sellerDealerEid;
    @SyncKey
    private String dealerEid;
    @JsonProperty("make")
    protected String make;
    @JsonProperty("model")
    protected String model;

    protected boolean buyerVehicleOfferModified = false;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSellerDealerEid() {
        return sellerDealerEid;
    }

    public void setSellerDealerEid(String sellerDealerEid) {
        this.sellerDealerEid = sellerDealerEid;
    }

    public String getDealerEid() {
        return dealerEid;
    }

    public void setDealerEid(String dealerEid) {
        this.dealerEid = dealerEid;
    }

    public String getOdometer_type() {
        return odometer_type;
    }

    public void setOdometer_type(String odometer_type) {
        this.odometer_type = odometer_type;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }


    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    @JsonProperty("odometer_type")
    protected String odometer_type;

    /**
     * mileage, wishlist, year and trade_fee are int fields, so an absent key reads back as 0
     * rather than null, and that can't be told apart from a real zero.
     */
    @JsonProperty("mileage")
    protected int mileage;

    /**
     * exterior_color and interior_color each bind to a single VehicleColor object, not to a list.
     */
    @JsonProperty("exterior_color")
    protected VehicleColor exteriorColorList;

    @JsonProperty("interior_color")
    protected VehicleColor interiorColorList;

    /**
     * The media list is stored and returned as the same reference that was set. It is null when
     * the payload has no media key.
     */
    @JsonProperty("media")
    protected List<Media> media;

    @JsonProperty("wishlist")
    protected int wishlist;
    @JsonProperty("year")
    protected int year;


    @JsonProperty("trim")
    protected String trim;

    @JsonProperty("style")
    protected String style;

    @JsonProperty("dealership_name")
    protected String dealership_name;

    @JsonProperty("trade_fee")
    protected int trade_fee;

    /**
     * The auction and dealer keys each hold a nested object, read into AuctionItem and
     * ExchangeDealerItem. Either one is null when its key is absent.
     */
    @JsonProperty("auction")
    protected AuctionItem auction;

    @JsonProperty("odometer_type_label")
    protected String odometer_type_label;

    @JsonProperty("dealer")
    protected ExchangeDealerItem dealer;

    @JsonProperty("condition")
    protected String condition;

    public int getMileage() {
        return mileage;
    }

    public void setMileage(int mileage) {
        this.mileage = mileage;
    }

    public VehicleColor getExteriorColorList() {
        return exteriorColorList;
    }

    public void setExteriorColorList(VehicleColor exteriorColorList) {
        this.exteriorColorList = exteriorColorList;
    }

    public VehicleColor getInteriorColorList() {
        return interiorColorList;
    }

    public void setInteriorColorList(VehicleColor interiorColorList) {
        this.interiorColorList = interiorColorList;
    }

    public List<Media> getMedia() {
        return media;
    }

    public void setMedia(List<Media> media) {
        this.media = media;
    }

    public int getWishlist() {
        return wishlist;
    }

    public void setWishlist(int wishlist) {
        this.wishlist = wishlist;
    }

    public String getMake() {
        return make;
    }

    /**
     * Joins year, make and model with single spaces and swaps a null make or model for an empty
     * string. For example, year 2019, make "A" and model null gives "2019 A " with a trailing
     * space, and an unset year prints as 0.
     */
    public String getTitle() {
       return String.format("%s %s %s", year, make != null ? make : "", model != null ? model : "");
    }

    public void setMake(String make) {
        this.make = make;
    }

    public String getTrim() {
        return trim;
    }

    public void setTrim(String trim) {
        this.trim = trim;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getDealership_name() {
        return dealership_name;
    }

    public void setDealership_name(String dealership_name) {
        this.dealership_name = dealership_name;
    }

    public int getTrade_fee() {
        return trade_fee;
    }

    public void setTrade_fee(int trade_fee) {
        this.trade_fee = trade_fee;
    }

    public AuctionItem getAuction() {
        return auction;
    }

    public void setAuction(AuctionItem auction) {
        this.auction = auction;
    }

    public String getOdometer_type_label() {
        return odometer_type_label;
    }

    public void setOdometer_type_label(String odometer_type_label) {
        this.odometer_type_label = odometer_type_label;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public ExchangeDealerItem getDealer() {
        return dealer;
    }

    public void setDealer(ExchangeDealerItem dealer) {
        this.dealer = dealer;
    }

    public boolean isBuyerVehicleOfferModified() {
        return buyerVehicleOfferModified;
    }

    public void setBuyerVehicleOfferModified(boolean buyerVehicleOfferModified) {
        this.buyerVehicleOfferModified = buyerVehicleOfferModified;
    }
}
