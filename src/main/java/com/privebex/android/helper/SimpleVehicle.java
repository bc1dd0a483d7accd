/*
 * Holds one vehicle's VIN, country abbreviation, style category, mileage, stock number, condition,
 * status, odometer type and dealer id as a plain mutable value object; each field has a getter and
 * setter, and no method validates or derives anything.
 */
package com.privebex.android.helper;

import com.privebex.android.truetarget.domain.StyleCategory;

public class SimpleVehicle {
    private String vin;
    private String countryAbbreviation;
    private StyleCategory style;
    /**
     * A primitive, so a value that was never given cannot be told apart from a real reading of
     * zero.
     */
    private int mileage;
    private String stockNumber;
    private String condition;
    private String status;
    private String odometerType;
    private String dealerEid;

    /**
     * Short form for when only the VIN and country are known; style, stock number, condition,
     * status, odometer type and dealer id stay null, and mileage stays 0 until set.
     */
    public SimpleVehicle(String vin, String countryAbbreviation) {
        this.vin = vin;
        this.countryAbbreviation = countryAbbreviation;
    }

    /**
     * Full form; the StyleCategory reference is stored as passed, so later changes to that object
     * show through getStyle.
     */
    public SimpleVehicle(String vin, String countryAbbreviation, StyleCategory vehicleStyle, int mileage, String stockNumber, String condition, String status, String odometerType, String dealerEid) {
        this.vin = vin;
        this.countryAbbreviation = countryAbbreviation;
        this.style = vehicleStyle;
        this.mileage = mileage;
        this.stockNumber = stockNumber;
        this.condition = condition;
        this.status = status;
        this.odometerType = odometerType;
        this.dealerEid = dealerEid;
    }

    public String getVin() { return vin; }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getCountryAbbreviation() { return countryAbbreviation; }

    public void setCountryAbbreviation(String countryAbbreviation) {
        this.countryAbbreviation = countryAbbreviation;
    }

    public StyleCategory getStyle() {
        return style;
    }

    public void setStyle(StyleCategory style) {
        this.style = style;
    }

    public int getMileage() { return mileage; }

    public void setMileage(int mileage) { this.mileage = mileage; }

    public String getStockNumber() {
        return stockNumber;
    }

    public void setStockNumber(String stockNumber) { this.stockNumber = stockNumber; }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getOdometerType() {
        return odometerType;
    }

    public void setOdometerType(String odometerType) {
        this.odometerType = odometerType;
    }

    public String getDealerEid() {
        return dealerEid;
    }

    public void setDealerEid(String dealerEid) {
        this.dealerEid = dealerEid;
    }
}
