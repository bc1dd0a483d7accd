package com.privebex.android.truetarget.domain.book.dtv;

import com.privebex.android.database.annotation.PrimaryKey;
import com.privebex.android.database.annotation.SyncKey;
import com.privebex.android.database.annotation.Table;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Date;

/**
 * Rows are stored in the book_configuration table and also filled from JSON. Unknown JSON keys are
 * ignored.
 */
@Table(value = "book_configuration")
@JsonIgnoreProperties(ignoreUnknown = true)
public class BookConfiguration implements Serializable {

    /**
     * Equal to the simple class name.
     */
    public static final String TYPE = "BookConfiguration";

    /**
     * local db id
     */
    @PrimaryKey
    protected Long id;

    /**
     * vehicle id
     */
    @JsonProperty(value = "vehicle_id")
    protected Long vehicleId;

    /**
     * sync identifier
     */
    @SyncKey
    private String eid;
    /**
     * The book_*_eid values are plain string references and are not resolved here.
     */
    @JsonProperty(value = "book_region_eid")
    private String bookRegionEid;
    @JsonProperty(value = "book_style_eid")
    private String bookStyleEid;

    /**
     * Kept as the raw JSON string.
     */
    @JsonProperty(value = "time_period")
    private String timePeriod;

    /**
     * Like the other *_key fields, this is an opaque string taken as received.
     */
    @JsonProperty(value = "series_key")
    private String seriesKey;
    /**
     * Held as a string, so no numeric parsing or range check happens here.
     */
    @JsonProperty(value = "odometer")
    private String odometer;

    @JsonProperty(value = "trade_eid")
    private String tradeEid;

    /**
     * Separate from bookRegionEid; both are stored as given.
     */
    @JsonProperty(value = "region")
    private String region;

    /**
     * The date the record was created at.
     */
    @JsonProperty(value = "date_created")
    private Date dateCreated;

    /**
     * The date the record was updated at.
     */
    @JsonProperty(value = "date_updated")
    private Date dateUpdated;

    /**
     * indicates record origin
     */
    @JsonProperty(value = "source")
    private String source;

    /**
     * dealer reference
     */
    @JsonProperty(value = "dealer_eid")
    private String dealerEid;

    /**
     * These eids sit beside vehicleId: the eids are strings from JSON, while vehicleId is a Long.
     */
    @JsonProperty(value = "physical_auction_vehicle_eid")
    private String physicalAuctionVehicleEid;

    @JsonProperty(value = "vehicle_eid")
    private String vehicleEid;

    /**
     * display string for the date of this record
     */
    @JsonProperty(value = "date_display")
    private String dateDisplay;

    /**
     * book configuration vin
     */
    @JsonProperty(value = "vin")
    private String vin;

    /**
     * The *_key fields use the same "<type>_key" form that BookDrillDown assigns to its values,
     * for example make_key.
     */
    @JsonProperty(value = "style_key")
    private String styleKey;

    @JsonProperty(value = "make_key")
    private String makeKey;

    @JsonProperty(value = "year_key")
    private String yearKey;

    @JsonProperty(value = "model_key")
    private String modelKey;

    @JsonProperty(value = "drivetrain_key")
    private String drivetrainKey;

    @JsonProperty(value = "engine_key")
    private String engineKey;

    @JsonProperty(value = "transmission_key")
    private String transmissionKey;

    @JsonProperty(value = "trim_key")
    private String trimKey;

    /**
     * The date-like fields from here on stay strings, unlike dateCreated and dateUpdated, which
     * map to Date. Their format is whatever the JSON holds.
     */
    @JsonProperty(value = "expiration_date")
    private String expirationDate;

    /**
     * A string, not a boolean, so callers compare the text.
     */
    @JsonProperty(value = "booked")
    private String booked;

    @JsonProperty(value = "start_date")
    private String startDate;

    @JsonProperty("end_date")
    private String endDate;

    /**
     * transient drops this from Java serialization. It has no JsonProperty, and the getter reports
     * "0" while it is unset.
     */
    private transient String totalPrice;

    /**
     * Also transient and unannotated, so it is null after Java deserialization.
     */
    private transient String pricetype;

    /**
     * Without JsonProperty these map under their Java property names, storable and options.
     */
    private String storable;
    private String options;

    /**
     * Unlike most keys here, this uses the short JsonProperty form; the mapping is the same.
     */
    @JsonProperty("original_data_source_eid")
    private String originalDataSourceEid;

    /**
     * @return the eid
     */
    public String getEid() {
        // The sync identifier, marked by @SyncKey; it is distinct from the local id primary key.
        return eid;
    }

    /**
     * @param eid the eid to set
     */
    public void setEid(final String eid) {
        this.eid = eid;
    }

    /**
     * @return the vehicleId
     */
    public Long getVehicleId() {
        return vehicleId;
    }

    /**
     * @param vehicleId the vehicleId to set
     */
    public void setVehicleId(final Long vehicleId) {
        this.vehicleId = vehicleId;
    }

    /**
     * @return the dateCreated
     */
    public Date getDateCreated() {
        return dateCreated;
    }

    /**
     * @param dateCreated the dateCreated to set
     */
    public void setDateCreated(final Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    /**
     * @return the dateUpdated
     */
    public Date getDateUpdated() {
        return dateUpdated;
    }

    /**
     * @param dateUpdated the dateUpdated to set
     */
    public void setDateUpdated(final Date dateUpdated) {
        this.dateUpdated = dateUpdated;
    }

    /**
     * @return the id
     */
    public Long getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(final Long id) {
        this.id = id;
    }

    /**
     * @return the source
     */
    public String getSource() {
        // Requires source to be set, because toLowerCase is called on it. It lowercases with the
        // default locale and leaves the stored value unchanged.
        return source.toLowerCase();
    }

    /**
     * @param source the source to set
     */
    public void setSource(final String source) {
        this.source = source;
    }

    /**
     * @return the dealerEid
     */
    public String getDealerEid() {
        return dealerEid;
    }

    /**
     * @param dealerEid the dealerEid to set
     */
    public void setDealerEid(final String dealerEid) {
        this.dealerEid = dealerEid;
    }

    /**
     * @return the vehicleEid
     */
    public String getVehicleEid() {
        return vehicleEid;
    }

    /**
     * @param vehicleEid the vehicleEid to set
     */
    public void setVehicleEid(final String vehicleEid) {
        this.vehicleEid = vehicleEid;
    }

    /**
     * @return the dateDisplay
     */
    public String getDateDisplay() {
        return dateDisplay;
    }

    /**
     * @param dateDisplay the dateDisplay to set
     */
    public void setDateDisplay(final String dateDisplay) {
        this.dateDisplay = dateDisplay;
    }

    /**
     * @return the vin
     */
    public String getVin() {
        return vin;
    }

    /**
     * @param vin the vin to set
     */
    public void setVin(final String vin) {
        this.vin = vin;
    }

    /**
     * @return the timePeriod
     */
    public String getTimePeriod() {
        return timePeriod;
    }

    /**
     * @param timePeriod the timePeriod to set
     */
    public void setTimePeriod(final String timePeriod) {
        this.timePeriod = timePeriod;
    }

    /**
     * @return the startDate
     */
    public String getStartDate() {
        return startDate;
    }

    /**
     * @param startDate the startDate to set
     */
    public void setStartDate(final String startDate) {
        this.startDate = startDate;
    }

    public String getBooked() {
        return booked;
    }

    public void setBooked(final String booked) {
        this.booked = booked;
    }

    public String getSeriesKey() {
        return seriesKey;
    }

    public void setSeriesKey(final String seriesKey) {
        this.seriesKey = seriesKey;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(final String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getStyleKey() {
        return styleKey;
    }

    public void setStyleKey(final String styleKey) {
        this.styleKey = styleKey;
    }

    public String getMakeKey() {
        return makeKey;
    }

    public void setMakeKey(final String makeKey) {
        this.makeKey = makeKey;
    }

    public String getYearKey() {
        return yearKey;
    }

    public void setYearKey(final String yearKey) {
        this.yearKey = yearKey;
    }

    public String getModelKey() {
        return modelKey;
    }

    public void setModelKey(final String modelKey) {
        this.modelKey = modelKey;
    }

    public String getTradeEid() {
        return tradeEid;
    }

    public void setTradeEid(final String tradeEid) {
        this.tradeEid = tradeEid;
    }

    public String getOdometer() {
        return odometer;
    }

    public void setOdometer(final String odometer) {
        this.odometer = odometer;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(final String region) {
        this.region = region;
    }

    public String getDrivetrainKey() {
        return drivetrainKey;
    }

    public void setDrivetrainKey(final String drivetrainKey) {
        this.drivetrainKey = drivetrainKey;
    }

    public String getEngineKey() {
        return engineKey;
    }

    public void setEngineKey(final String engineKey) {
        this.engineKey = engineKey;
    }

    public String getTransmissionKey() {
        return transmissionKey;
    }

    public void setTransmissionKey(final String transmissionKey) {
        this.transmissionKey = transmissionKey;
    }

    public String getTrimKey() {
        return trimKey;
    }

    public void setTrimKey(final String trimKey) {
        this.trimKey = trimKey;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(final String endDate) {
        this.endDate = endDate;
    }

    /**
     * @return the totalPrice
     */
    public String getTotalPrice() {
        // Only null maps to "0"; an empty string is returned as is.
        return totalPrice == null ? "0" : totalPrice;
    }

    /**
     * @param totalPrice the totalPrice to set
     */
    public void setTotalPrice(final String totalPrice) {
        this.totalPrice = totalPrice;
    }

    /**
     * @return the pricetype
     */
    public String getPricetype() {
        return pricetype;
    }

    /**
     * @param pricetype the pricetype to set
     */
    public void setPricetype(final String pricetype) {
        this.pricetype = pricetype;
    }

    /**
     * @return the storable
     */
    public String getStorable() {
        return storable;
    }

    /**
     * @param storable the storable to set
     */
    public void setStorable(final String storable) {
        this.storable = storable;
    }

    /**
     * @return the options
     */
    public String getOptions() {
        return options;
    }

    /**
     * @param options the options to set
     */
    public void setOptions(final String options) {
        this.options = options;
    }

    /**
     * @return the originalDataSourceEid
     */
    public String getOriginalDataSourceEid() {
        return originalDataSourceEid;
    }

    /**
     * @param originalDataSourceEid the originalDataSourceEid to set
     */
    public void setOriginalDataSourceEid(final String originalDataSourceEid) {
        this.originalDataSourceEid = originalDataSourceEid;
    }

    /**
     * @return the bookStyleEid
     */
    public String getBookStyleEid() {
        return bookStyleEid;
    }

    /**
     * @param bookStyleEid the bookStyleEid to set
     */
    public void setBookStyleEid(final String bookStyleEid) {
        this.bookStyleEid = bookStyleEid;
    }

    /**
     * @return the bookRegionEid
     */
    public String getBookRegionEid() {
        return bookRegionEid;
    }

    /**
     * @param bookRegionEid the bookRegionEid to set
     */
    public void setBookRegionEid(final String bookRegionEid) {
        this.bookRegionEid = bookRegionEid;
    }

    /**
     * @return the physicalAuctionVehicleEid
     */
    public String getPhysicalAuctionVehicleEid() {
        return physicalAuctionVehicleEid;
    }

    /**
     * @param physicalAuctionVehicleEid the physicalAuctionVehicleEid to set
     */
    public void setPhysicalAuctionVehicleEid(final String physicalAuctionVehicleEid) {
        this.physicalAuctionVehicleEid = physicalAuctionVehicleEid;
    }
}
