/*
 * Holds one ACV record that is both a database row and a JSON object. The class annotations map it
 * to the "acvitem" table and make Jackson ignore unknown JSON keys. Most fields have explicit
 * snake_case JSON names. The database annotations mark the primary key, the foreign key to a
 * vehicle, and three sync-key fields. Nearly every value, including mileage, year, dates and
 * value, is kept as an unparsed String, so any parsing or comparison happens in callers. The
 * remaining members are plain accessors.
 */
package com.privebex.android.truetarget.domain;

import com.privebex.android.database.annotation.ForeignKey;
import com.privebex.android.database.annotation.PrimaryKey;
import com.privebex.android.database.annotation.SyncKey;
import com.privebex.android.database.annotation.Table;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The unknown-key setting lets the JSON carry extra fields without failing deserialization.
 */
@Table("acvitem")
@JsonIgnoreProperties(ignoreUnknown = true)
public class ACVItem {

    /**
     * The primary key has no accessor here, so it is reachable only through the database
     * annotations.
     */
    @PrimaryKey
    private Long id;

    @ForeignKey
    @SyncKey
    private Long vehicleId;

    /**
     * The type field is both a sync key and a JSON field.
     */
    @SyncKey
    @JsonProperty("type")
    private String type;

    /**
     * Dates are stored as the raw JSON strings, with no format enforced.
     */
    @JsonProperty("test_date")
    protected String testDate;

    @JsonProperty("odometer_type")
    protected String odometerType;

    @JsonProperty("drive_train")
    protected String driveTrain;

    @JsonProperty("make_name")
    protected String makeName;

    @JsonProperty("date")
    protected String date;

    @JsonProperty("state_name")
    protected String stateName;

    @JsonProperty("region_dimension_id")
    protected String regionDimensionId;

    @JsonProperty("date_created")
    protected String dateCreated;

    @JsonProperty("vin")
    protected String vin;

    /**
     * The converted and raw mileage are separate strings; nothing here keeps them consistent with
     * each other.
     */
    @JsonProperty("converted_mileage")
    protected String convertedMileage;

    @JsonProperty("mileage")
    protected String mileage;

    @JsonProperty("date_dimension_id")
    protected String dateDimensionId;

    /**
     * goodMatch is a String, not a boolean, so callers must interpret its text.
     */
    @JsonProperty("good_match")
    protected String goodMatch;

    @JsonProperty("country")
    protected String country;

    @JsonProperty("trim")
    protected String trim;

    @JsonProperty("accident")
    protected String accident;

    /**
     * The value is kept as text exactly as received.
     */
    @JsonProperty("value")
    protected String value;

    @JsonProperty("transmission")
    protected String transmission;

    /**
     * odometerDifference is the only numeric field; when it is absent from the JSON it stays 0.
     */
    @JsonProperty("odometer_difference")
    protected int odometerDifference;

    @JsonProperty("engine")
    protected String engine;

    @JsonProperty("odometer_label")
    protected String odometerLabel;

    @JsonProperty("dealer")
    protected String dealer;

    /**
     * The trade identifier completes the sync-key set with vehicleId and type.
     */
    @SyncKey
    @JsonProperty("trade_eid")
    protected String tradeEid;

    @JsonProperty("year")
    protected String year;

    @JsonProperty("trade_dimension_id")
    protected String tradeDimensionId;

    /**
     * trims has no JSON annotation, so Jackson binds it through its public accessors under the
     * name "trims" by default.
     */
    protected List<String> trims;

    public Long getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(Long vehicleId) {
        this.vehicleId = vehicleId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTestDate() {
        return testDate;
    }

    public void setTestDate(String testDate) {
        this.testDate = testDate;
    }

    public String getOdometerType() {
        return odometerType;
    }

    public void setOdometerType(String odometerType) {
        this.odometerType = odometerType;
    }

    public String getDriveTrain() {
        return driveTrain;
    }

    public void setDriveTrain(String driveTrain) {
        this.driveTrain = driveTrain;
    }

    public String getMakeName() {
        return makeName;
    }

    public void setMakeName(String makeName) {
        this.makeName = makeName;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public String getRegionDimensionId() {
        return regionDimensionId;
    }

    public void setRegionDimensionId(String regionDimensionId) {
        this.regionDimensionId = regionDimensionId;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getConvertedMileage() {
        return convertedMileage;
    }

    public void setConvertedMileage(String convertedMileage) {
        this.convertedMileage = convertedMileage;
    }

    public String getMileage() {
        return mileage;
    }

    public void setMileage(String mileage) {
        this.mileage = mileage;
    }

    public String getDateDimensionId() {
        return dateDimensionId;
    }

    public void setDateDimensionId(String dateDimensionId) {
        this.dateDimensionId = dateDimensionId;
    }

    public String getGoodMatch() {
        return goodMatch;
    }

    public void setGoodMatch(String goodMatch) {
        this.goodMatch = goodMatch;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getTrim() {
        return trim;
    }

    public void setTrim(String trim) {
        this.trim = trim;
    }

    public String getAccident() {
        return accident;
    }

    public void setAccident(String accident) {
        this.accident = accident;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getTransmission() {
        return transmission;
    }

    public void setTransmission(String transmission) {
        this.transmission = transmission;
    }

    /**
     * Returns 0 both when the difference is zero and when it was never set.
     */
    public int getOdometerDifference() {
        return odometerDifference;
    }

    public void setOdometerDifference(int odometerDifference) {
        this.odometerDifference = odometerDifference;
    }

    public String getEngine() {
        return engine;
    }

    public void setEngine(String engine) {
        this.engine = engine;
    }

    public String getOdometerLabel() {
        return odometerLabel;
    }

    public void setOdometerLabel(String odometerLabel) {
        this.odometerLabel = odometerLabel;
    }

    public String getDealer() {
        return dealer;
    }

    public void setDealer(String dealer) {
        this.dealer = dealer;
    }

    public String getTradeEid() {
        return tradeEid;
    }

    public void setTradeEid(String tradeEid) {
        this.tradeEid = tradeEid;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getTradeDimensionId() {
        return tradeDimensionId;
    }

    public void setTradeDimensionId(String tradeDimensionId) {
        this.tradeDimensionId = tradeDimensionId;
    }

    /**
     * Returns the stored list reference itself, or null if it was never set.
     */
    public List<String> getTrims() {
        return trims;
    }

    public void setTrims(List<String> trims) {
        this.trims = trims;
    }
}
