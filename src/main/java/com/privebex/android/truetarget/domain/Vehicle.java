/*
 * Holds one vehicle record together with the data fetched for it: descriptive fields, a sync
 * timestamp for each kind of data, and in-memory lists of media, options, colors, engines,
 * transmissions, book valuations, pricing reports and history reports. Selections such as colors,
 * engine, transmission and main picture are stored as eid strings and resolved on each read by
 * scanning the matching list. Freshness checks pass a sync date to syncHasNotExpired, which treats
 * anything older than one hour as stale. Pricing reports share one list keyed by
 * PricingDataSource, and the retail reports feed target price, filter options, price variability
 * and market days supply.
 */
package com.privebex.android.truetarget.domain;

import com.privebex.android.database.annotation.Coalesce;
import com.privebex.android.database.annotation.Index;
import com.privebex.android.database.annotation.PrimaryKey;
import com.privebex.android.database.annotation.Table;
import com.privebex.android.helper.DateUtils;
import com.privebex.android.helper.StringFormatHelper;
import com.privebex.android.truetarget.domain.book.dtv.Valuation;
import com.privebex.android.truetarget.domain.book.dtv.ValuationJson;
import com.privebex.android.truetarget.domain.history.AutoCheckHistoryReport;
import com.privebex.android.truetarget.domain.history.CarProofHistoryReport;
import com.privebex.android.truetarget.domain.history.CarfaxHistoryReport;
import com.privebex.android.truetarget.domain.iim.TrueScoreValuation;
import com.privebex.android.truetarget.domain.mmr.MMRValuation;
import com.privebex.android.truetarget.domain.options.OptionalEquipment;
import com.privebex.android.truetarget.domain.options.VehicleColor;
import com.privebex.android.truetarget.domain.options.VehicleEngine;
import com.privebex.android.truetarget.domain.options.VehicleTransmission;
import com.privebex.android.truetarget.domain.pricing.PricingRegion;
import com.privebex.android.truetarget.domain.pricing.PricingReport;
import com.privebex.android.truetarget.domain.pricing.PricingReportFilter;
import com.privebex.android.truetarget.domain.pricing.PricingReportSettings;
import com.privebex.android.truetarget.domain.pricing.RetailPricingReport;
import com.privebex.android.truetarget.domain.pricing.WholesalePricingReport;
import com.privebex.android.truetarget.domain.truescore.TrueScore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Mapped to the "vehicle" table. When reading JSON, properties with no matching member are skipped
 * instead of causing a failure.
 */
@Table("vehicle")
@JsonIgnoreProperties(ignoreUnknown=true)
public class Vehicle extends RemoteObject {
    /**
     * Allowed values for targetType. getTargetPricingReport returns the AUTOTRADER_CARS report for
     * 1 and the EBAY report for 2. It returns null for any other value.
     */
    public static final int AT_CARS_TARGET = 1;
    public static final int EBAY_TARGET = 2;
    
    /**
     * Null until assigned. setValuation and setTrueScore copy the current value onto what they
     * store, so it should be set before either is called.
     */
    @PrimaryKey
    protected Long id;

    @Index("vin")
    protected String vin;

    protected String type;
    protected int year;
    protected int mileage;
    protected String make;
    protected String model;
    protected String style;
    protected String trim;

    /**
     * Defaults to AT_CARS_TARGET, so a new vehicle prices against the AUTOTRADER_CARS report until
     * setTargetType changes it.
     */
    protected int targetType = AT_CARS_TARGET;
    /**
     * Each sync date below records when one kind of data was last fetched. A null date means not
     * synced. The matching ...Synced method treats a date as fresh only within the last hour.
     */
    @Coalesce
    protected Date acvSyncDate;
    @Coalesce
    protected Date acvDetailSyncDate;
    @Coalesce
    protected Date trueScoreSyncDate;
    @Coalesce
    protected Date mediaSyncDate;
    @Coalesce
    protected Date localRetailPricingReportSyncDate;
    @Coalesce
    protected Date ebayPricingReportSyncDate;
    @Coalesce
    protected Date auctionNetReportSyncDate;
    @Coalesce
    protected Date bookValuationSyncDate;
    @Coalesce
    protected Date bookValuationListSyncDate;
    @Coalesce
    protected Date salesReportSyncDate;
    @Coalesce
    protected Date historyReportSyncDate;
    @Coalesce
    protected Date appraisalEvaluationSyncDate;
    @Coalesce
    private Date estimateReconSummarySyncDate;
    @Coalesce
    protected Date optionsSyncDate;

    /**
     * Starts as a mutable list so setMainMedia can add to it. setMediaList can swap in any other
     * list.
     */
    protected transient List<Media> mediaList = new ArrayList<Media>(1);
    /**
     * These lists start empty rather than null, so the eid lookups below find nothing and return
     * null before data arrives. The empty lists are immutable, so data enters only through the
     * setters.
     */
    protected transient List<OptionalEquipment> optionalEquipmentList = Collections.emptyList();
    protected transient List<VehicleColor> exteriorColorList = Collections.emptyList();
    protected transient List<VehicleColor> interiorColorList = Collections.emptyList();
    protected transient List<VehicleEngine> engineList = Collections.emptyList();
    protected transient List<VehicleTransmission> transmissionList = Collections.emptyList();
    protected transient List<CarProofHistoryReport> carProofReportList = Collections.emptyList();
    /**
     * Starts null and is created by the first setPricingReport call. getPricingReport accepts null
     * and returns null in that case.
     */
    protected transient List<PricingReport> pricingReportList;
    /**
     * Stays null until setAcvList supplies a list.
     */
    protected transient List<ACVItem> acvList;

    @JsonProperty("odometer_type")
    private String odometerLabelType;
    @JsonProperty("body_style")
    private String bodyStyle;
    @JsonProperty("country_abbrev")
    private String countryAbbrev;
    @JsonProperty("creator_nickname")
    private String creatorNickname;
    @JsonProperty("creator_username")
    private String creatorUsername;
    @JsonProperty("appraiser_nickname")
    private String appraiserNickname;
    @JsonProperty("appraiser_username")
    private String appraiserUsername;
    @JsonProperty("dealer_eid")
    protected String dealerEid;
    @JsonProperty("style_eid")
    protected String styleEid;
    @JsonProperty("vin_style_eid")
    protected String vinStyleEid;
    @JsonProperty("main_picture_media_eid")
    protected String mainMediaEid;
    @JsonProperty("style_exterior_color_eid")
    protected String exteriorColorEid;
    @JsonProperty("style_interior_color_eid")
    protected String interiorColorEid;
    @JsonProperty("engine_eid")
    protected String engineEid;
    /**
     * Has no annotation of its own. Jackson takes the JSON name transmission_eid from
     * getTransmissionEid, because an annotated accessor renames the whole property.
     */
    protected String transmissionEid;
    /**
     * May arrive null from JSON. getPricingReportSettings creates empty settings on demand, but
     * isFiltered and getFilterOptions read the field directly and treat null as having no filters.
     */
    @JsonProperty("pricing_report_setting")
    protected PricingReportSettings pricingReportSettings;
    @JsonProperty("price_selling")
    protected int priceSelling;
    @JsonProperty("price_retail")
    private int retailPrice;
    /**
     * Bound from the JSON key "active".
     */
    @JsonProperty("active")
    private InventoryStatus status;

    /**
     * Each book source keeps both the received ValuationJson and the Valuation taken from it.
     * setValuation writes both fields of a pair together, and the two getters look them up by the
     * same type string.
     */
    private transient ValuationJson blackbookJson;
    private transient Valuation blackbook;
    private transient ValuationJson kbbJson;
    private transient Valuation kbb;
    private transient ValuationJson galvesJson;
    private transient Valuation galves;
    private transient ValuationJson nadaJson;
    private transient Valuation nada;
    private transient ValuationJson canadianBlackbookJson;
    private transient Valuation canadianBlackbook;

    private transient TrueScoreValuation trueScoreDealerData;
    private transient TrueScoreValuation trueScoreMarketData;
    private transient TrueScore trueScore;
    private transient ExchangeSellOffers validExchangeSellOffers;
    /**
     * The response messages are stored apart from the reports, so a message can be set while its
     * report is null.
     */
    protected transient String carfaxResponseMessage;
    protected transient String autoCheckResponseMessage;
    protected transient CarfaxHistoryReport carfaxReport;
    protected transient AutoCheckHistoryReport autoCheckReport;
    protected transient EstimateReconSummary estimateReconSummary;
    
    private transient MMRValuation mmrValuation;

    /**
     * Tests valuationType against each Valuation.is... check in a fixed order and returns the
     * first match. An unrecognized type returns null. getValuation uses the same order, so a type
     * string resolves to the same source in both.
     */
    public ValuationJson getValuationJson(String valuationType) {
        if (Valuation.isBlackbook(valuationType))
            return blackbookJson;
        if (Valuation.isGalves(valuationType))
            return galvesJson;
        if (Valuation.isKbb(valuationType))
            return kbbJson;
        if (Valuation.isNada(valuationType))
            return nadaJson;
        if (Valuation.isCanadianBlackbook(valuationType))
            return canadianBlackbookJson;
        return null;
    }

    /**
     * Mirrors getValuationJson but returns the parsed Valuation. Returns null for an unmatched
     * type or a source that was never set.
     */
    public Valuation getValuation(String valuationType) {
        if (Valuation.isBlackbook(valuationType))
            return blackbook;
        if (Valuation.isGalves(valuationType))
            return galves;
        if (Valuation.isKbb(valuationType))
            return kbb;
        if (Valuation.isNada(valuationType))
            return nada;
        if (Valuation.isCanadianBlackbook(valuationType))
            return canadianBlackbook;
        return null;
    }

    /**
     * A null argument leaves every pair untouched, so this cannot clear a stored valuation. The
     * vehicle id is stamped onto the JSON before the type is matched. With an unknown type, the
     * JSON is still stamped but stored nowhere.
     */
    public void setValuation(String valuationType, ValuationJson valuationJson) {
        if (valuationJson == null)
            return;
        
        valuationJson.setVehicleId(id);

        // Read once here. getValuation later returns this stored reference rather than calling the
        // JSON again.
        Valuation valuation = valuationJson.getValuation();
        if (Valuation.isBlackbook(valuationType)) {
            blackbookJson = valuationJson;
            blackbook = valuation;
        } else if (Valuation.isGalves(valuationType)) {
            galvesJson = valuationJson;
            galves = valuation;
        } else if (Valuation.isKbb(valuationType)) {
            kbbJson= valuationJson;
            kbb = valuation;
        } else if (Valuation.isNada(valuationType)) {
            nadaJson= valuationJson;
            nada = valuation;
        } else if (Valuation.isCanadianBlackbook(valuationType)) {
            canadianBlackbookJson= valuationJson;
            canadianBlackbook = valuation;
        }
    }

    /**
     * Null make or model become empty strings, so the text never shows "null". The year is always
     * printed, including 0 when unset. Example: year 2015, make "M" and model null give "2015 M "
     * with a trailing space.
     */
    public String getTitle() {
        Integer yearString = year;
        String make = this.make;
        if (make == null) {
            make = "";
        }
        String model = this.model;
        if (model == null) {
            model = "";
        }
        return String.format("%s %s %s", yearString, make, model);
    }
    
    /**
     * Same null handling as getTitle but without the year. When both are null the result is a
     * single space.
     */
    public String getMakeModel() {
        String make = this.make;
        if (make == null) {
            make = "";
        }
        String model = this.model;
        if (model == null) {
            model = "";
        }
        return String.format("%s %s", make, model);
    }

    /**
     * Each freshness check delegates to syncHasNotExpired with its own date. Each returns false
     * while its date is null and turns false again one hour after the date was set.
     */
    public boolean isMediaSynced() {
        return syncHasNotExpired(mediaSyncDate);
    }

    public boolean isTrueScoreSynced() {
        return syncHasNotExpired(trueScoreSyncDate);
    }

    public boolean isAppraisalEvaluationSynced() {
        return syncHasNotExpired(appraisalEvaluationSyncDate);
    }

    public boolean isLocalRetailPricingReportsSynced() {
        return syncHasNotExpired(localRetailPricingReportSyncDate);
    }

    public boolean isEbayPricingReportsSynced() {
        return syncHasNotExpired(ebayPricingReportSyncDate);
    }

    public boolean isAuctionNetPricingReportsSynced() {
        return syncHasNotExpired(auctionNetReportSyncDate);
    }

    public boolean areBookValuationsSynced() {
        return syncHasNotExpired(bookValuationSyncDate);
    }

    public boolean areHistoryReportsSynced() {
        return syncHasNotExpired(historyReportSyncDate);
    }

    public boolean isACVSynced() {
        return syncHasNotExpired(acvSyncDate);
    }

    public boolean isACVDetailSynced() {
        return syncHasNotExpired(acvDetailSyncDate);
    }

    public boolean areOptionsSynced() {
        return syncHasNotExpired(optionsSyncDate);
    }

    public boolean isBookValuationListSynced() {
        return syncHasNotExpired(bookValuationListSyncDate);
    }

    public boolean isEstimateReconSummarySynced() {
        return syncHasNotExpired(estimateReconSummarySyncDate);
    }

    /**
     * Synced data expires one hour after its sync date.
     */
    protected boolean syncHasNotExpired(Date syncDate) {
        // after() is strict, so a date exactly one hour old has already expired. Example: synced
        // at 10:00, a check at 10:59 gives true and a check at 11:00 gives false. A null date
        // means never fetched and returns false.
        return syncDate != null && syncDate.after(DateUtils.hoursAgo(1));
    }

    /**
     * Serialized under the JSON key "media". Returns the first media whose eid equals
     * mainMediaEid. Returns null when no main eid is set or no entry in the list has that eid.
     */
    @JsonProperty("media")
    public Media getMainMedia() {
        if (mainMediaEid != null) {
            for (Media media : mediaList) {
                if (mainMediaEid.equals(media.getEid()))
                    return media;
            }
        }
        return null;
    }
    
    /**
     * Adds the media only when it has an eid and the list is empty, so it fills a vehicle with no
     * pictures and never displaces existing ones. It does not set mainMediaEid, so getMainMedia
     * finds this media only if that eid already matches.
     */
    public void setMainMedia(Media media) {
    	if (media != null && media.getEid() != null && mediaList.isEmpty()) { 
        	mediaList.add(media);
    	}
    }

    /**
     * Linear scan by eid that returns the first match. A null eid matches nothing and yields null,
     * because equals(null) is false.
     */
    public OptionalEquipment getOptionalEquipment(String eid) {
        for (OptionalEquipment optionalEquipment : optionalEquipmentList) {
            if (optionalEquipment.getEid().equals(eid))
                return optionalEquipment;
        }
        return null;
    }
    
    /**
     * Returns a new list holding only the items whose isIncluded() is true, in stored order.
     * Changing the returned list does not alter optionalEquipmentList.
     */
    public List<OptionalEquipment> getIncludedOptionalEquipment() {
        List<OptionalEquipment> includedList = new ArrayList<OptionalEquipment>(optionalEquipmentList.size());
        for (OptionalEquipment optionalEquipment : optionalEquipmentList) {
        	if (optionalEquipment.isIncluded()) {
        		includedList.add(optionalEquipment);
        	}
        }
        return includedList;
    }
    
    /**
     * Will construct a color string based on current selected exterior and interior colors.
     * If only the exterior color is set, it is returned alone; without an exterior color
     * "Select Colors" is returned.
     * 
     * @return a string of the form "exterior / interior"
     */
    public String getColor() {
    	// Both names come from eid lookups, so a color eid missing from its list counts as unset.
    	// Example: exterior "Red" and interior "Black" give "Red / Black". An interior color with
    	// no exterior color is ignored.
    	String exteriorColor = getExteriorColor();
    	String interiorColor = getInteriorColor();
		if (exteriorColor != null && interiorColor != null) {
    		return String.format("%s / %s", exteriorColor, interiorColor);
    	} else if (exteriorColor != null) {
    		return exteriorColor;
    	} else {
    		return "Select Colors";
    	}
    }

    /**
     * Returns null when exteriorColorEid is null or matches no entry in exteriorColorList. The
     * first match wins.
     */
    public VehicleColor getExteriorVehicleColor() {
        if (exteriorColorEid != null) {
            for (VehicleColor color : exteriorColorList) {
                if (color.getEid().equals(exteriorColorEid))
                    return color;
            }
        }
        return null;
    }
    
    /**
     * Stores only the eid, so the color must also be in exteriorColorList for
     * getExteriorVehicleColor to find it. A null color throws NullPointerException.
     */
    public void setExteriorVehicleColor(VehicleColor color) {
        exteriorColorEid = color.getEid();
    }

    /**
     * Returns the factory name of the resolved color, or null when none resolves. getColor builds
     * its text from this.
     */
    public String getExteriorColor() {
        VehicleColor exteriorColor = getExteriorVehicleColor();
        if (exteriorColor != null) {
            return exteriorColor.getFactoryName();
        }
        return null;
    }

    /**
     * Same lookup as getExteriorVehicleColor, run against interiorColorList using
     * interiorColorEid.
     */
    public VehicleColor getInteriorVehicleColor() {
        if (interiorColorEid != null) {
            for (VehicleColor color : interiorColorList) {
                if (color.getEid().equals(interiorColorEid))
                    return color;
            }
        }
        return null;
    }
    
    /**
     * Same rule as setExteriorVehicleColor: only the eid is kept, and the color must be in
     * interiorColorList to resolve.
     */
    public void setInteriorVehicleColor(VehicleColor color) {
        interiorColorEid = color.getEid();
    }

    public String getInteriorColor() {
        VehicleColor interiorColor = getInteriorVehicleColor();
        if (interiorColor != null) {
            return interiorColor.getFactoryName();
        }
        return null;
    }

    /**
     * True only when settings exist and hold at least one filter. Unlike getPricingReportSettings,
     * this never creates settings.
     */
    public boolean isFiltered() {
        return pricingReportSettings != null && !pricingReportSettings.getFilters().isEmpty();
    }

    /**
     * Collects option strings of the given filter type from the AUTOTRADER_CARS and EBAY reports
     * and from saved filters of that type. A saved filter's feature is therefore listed even when
     * neither report offers it. The HashSet removes duplicates across sources, and the sort uses
     * natural String order, which is case-sensitive: "Z" sorts before "a".
     */
    public List<String> getFilterOptions(int filterType) {
        Set<String> optionSet = new HashSet<String>();
        
        if (getAtCarsReport() != null) {
            optionSet.addAll(getAtCarsReport().getFilterOptions(filterType));
        }
        
        if (getEbayReport() != null) {
            optionSet.addAll(getEbayReport().getFilterOptions(filterType));
        }
        
        if (pricingReportSettings != null) {
            for (PricingReportFilter filter : pricingReportSettings.getFilters()) {
                if (filter.getType() == filterType) {
                    optionSet.add(filter.getFeature());
                }
            }
        }
        List<String> options = new ArrayList<>(optionSet);
        Collections.sort(options);
        return options;
    }

    /**
     * Picks the retail report named by targetType. Returns null for any value other than the two
     * constants, and also when the chosen report is missing.
     */
    public RetailPricingReport getTargetPricingReport() {
        switch (targetType) {
        case EBAY_TARGET:
            return getEbayReport();
        case AT_CARS_TARGET:
            return getAtCarsReport();
        default:
            break;
        }
        return null;
    }
    
    /**
     * Reads the TARGET region price at this vehicle's own mileage from the report chosen by
     * targetType. A result of 0 means no report was available.
     */
    public double getTargetPrice() {
        RetailPricingReport targetPricing = getTargetPricingReport();
        double price = 0;
        if (targetPricing != null) {
            price = targetPricing.getPricingRegionPrice(PricingRegion.TARGET, mileage);
        }
        return price;
    }
    

    /**
     * Always reads the AUTOTRADER_CARS report, regardless of targetType. Returns 0 when that
     * report is absent.
     */
    public double getPriceVariability() {
        double price = 0;
        if (getAtCarsReport() != null) {
            price = getAtCarsReport().getPriceVariability();
        }
        return price;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public String getCreatorUsername() {
        return creatorUsername;
    }

    public void setCreatorUsername(String creatorUsername) {
        this.creatorUsername = creatorUsername;
    }

    public String getCreatorNickname() {
        return creatorNickname;
    }

    public void setCreatorNickname(String creatorNickname) {
        this.creatorNickname = creatorNickname;
    }

    public String getAppraiserUsername() {
        return appraiserUsername;
    }

    public void setAppraiserUsername(String appraiserUsername) {
        this.appraiserUsername = appraiserUsername;
    }

    public String getAppraiserNickname() {
        return appraiserNickname;
    }

    public void setAppraiserNickname(String appraiserNickname) {
        this.appraiserNickname = appraiserNickname;
    }

    public String getBodyStyle() {
        return bodyStyle;
    }

    public void setBodyStyle(String bodyStyle) {
        this.bodyStyle = bodyStyle;
    }

    public String getDealerEid() {
        return dealerEid;
    }

    public void setDealerEid(String dealerEid) {
        this.dealerEid = dealerEid;
    }

    public String getStyleEid() {
        return styleEid;
    }

    public void setStyleEid(String styleEid) {
        this.styleEid = styleEid;
    }

    public String getVinStyleEid() {
        return vinStyleEid;
    }

    public void setVinStyleEid(String vinStyleEid) {
        this.vinStyleEid = vinStyleEid;
    }

    public String getMainMediaEid() {
        return mainMediaEid;
    }

    public void setMainMediaEid(String mainMediaEid) {
        this.mainMediaEid = mainMediaEid;
    }

    public String getExteriorColorEid() {
        return exteriorColorEid;
    }

    public void setExteriorColorEid(String exteriorColorEid) {
        this.exteriorColorEid = exteriorColorEid;
    }

    public String getInteriorColorEid() {
        return interiorColorEid;
    }

    public void setInteriorColorEid(String interiorColorEid) {
        this.interiorColorEid = interiorColorEid;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public String getMake() {
        return make;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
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
    
    /**
     * A null or empty style shows as "N/A"; otherwise the raw style is returned.
     */
    public String getStyleDisplay() {
    	if (getStyle() == null || getStyle().isEmpty()) {
    		return "N/A";
    	}
		return getStyle();
	}

    public void setStyle(String style) {
        this.style = style;
    }

    public String getVin() {
        return vin;
    }

    /**
     * Same rule as getStyleDisplay. Here length() < 1 is the empty-string check.
     */
    public String getVinDisplay() {
        if (getVin() == null || getVin().length() < 1) {
            return "N/A";
        }
        return getVin();
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public int getMileage() {
        return mileage;
    }

    /**
     * The unit is "km" when odometerLabelType is "K" in either case, and "mi" otherwise, including
     * when it is null. A negative mileage shows "N/A" whatever the unit, while zero is formatted
     * normally. StringFormatHelper.formatMileageWithoutUnit decides how the number looks.
     */
    public String getMileageDisplay() {
        String formatter = "mi";
        if (getOdometerLabelType() != null && getOdometerLabelType().equalsIgnoreCase("K")) {
            formatter = "km";
        }
        if (getMileage() < 0) {
            return "N/A";
        }
        return String.format("%s " + formatter, StringFormatHelper.formatMileageWithoutUnit(getMileage()));
    }

    public void setMileage(int mileage) {
        this.mileage = mileage;
    }

    public String getCountryAbbrev() {
        return countryAbbrev;
    }

    public void setCountryAbbrev(String countryAbbrev) {
        this.countryAbbrev = countryAbbrev;
    }

    public String getOdometerLabelType() {
        return odometerLabelType;
    }

    public void setOdometerLabelType(String odometerLabelType) {
        this.odometerLabelType = odometerLabelType;
    }

    public InventoryStatus getStatus() {
    	return status;
    }
    
    public void setStatus(InventoryStatus status) {
    	this.status = status;
    }
    
    /**
     * Reads only the AUTOTRADER_CARS report and boxes the result. Returns 0.0 when that report is
     * absent, so the result is never null.
     */
    public Double getMarketDaysSupply() {
        double marketDaysSupply = 0;
        if (getAtCarsReport() != null) {
            marketDaysSupply = getAtCarsReport().getMarketDaysSupply().doubleValue();
        }
        return marketDaysSupply;
    }

    /**
     * Creates and keeps empty settings on the first call, so callers can add filters without a
     * null check. After this, isFiltered sees the object but stays false until a filter is added.
     */
    public PricingReportSettings getPricingReportSettings() {
        if (pricingReportSettings == null) {
            pricingReportSettings = new PricingReportSettings();
        }
        return pricingReportSettings;
    }
    
    public void setPricingReportSettings(PricingReportSettings pricingReportSettings) {
        this.pricingReportSettings = pricingReportSettings;
    }

    public Date getMediaSyncDate() {
        return mediaSyncDate;
    }

    public void setMediaSyncDate(Date mediaSyncDate) {
        this.mediaSyncDate = mediaSyncDate;
    }

    public Date getTrueScoreSyncDate() {
        return trueScoreSyncDate;
    }

    public void setTrueScoreSyncDate(Date trueScoreSyncDate) {
        this.trueScoreSyncDate = trueScoreSyncDate;
    }

    public void setAppraisalEvaluationSyncDate(Date syncDate) {
        appraisalEvaluationSyncDate = syncDate;
    }

    public void setACVSyncDate(Date syncDate) {
        acvSyncDate = syncDate;
    }

    public void setACVDetailSyncDate(Date syncDate) {
        acvDetailSyncDate = syncDate;
    }

    public List<ACVItem> getAcvList() {
        return acvList;
    }

    public void setAcvList(List<ACVItem> acvList) {
        this.acvList = acvList;
    }

    public Date getLocalRetailPricingReportSyncDate() {
        return localRetailPricingReportSyncDate;
    }

    public void setLocalRetailPricingReportSyncDate(Date atCarsPricingReportSyncDate) {
        this.localRetailPricingReportSyncDate = atCarsPricingReportSyncDate;
    }

    public Date getEbayPricingReportSyncDate() {
        return ebayPricingReportSyncDate;
    }

    public void setEbayPricingReportSyncDate(Date ebayPricingReportSyncDate) {
        this.ebayPricingReportSyncDate = ebayPricingReportSyncDate;
    }

    public Date getAuctionNetReportSyncDate() {
        return auctionNetReportSyncDate;
    }

    public void setAuctionNetReportSyncDate(Date auctionNetReportSyncDate) {
        this.auctionNetReportSyncDate = auctionNetReportSyncDate;
    }

    public Date getBookValuationSyncDate() {
        return bookValuationSyncDate;
    }

    public void setBookValuationSyncDate(Date bookValuationSyncDate) {
        this.bookValuationSyncDate = bookValuationSyncDate;
    }

    public Date getHistoryReportSyncDate() {
        return historyReportSyncDate;
    }

    public void setHistoryReportSyncDate(Date historyReportSyncDate) {
        this.historyReportSyncDate = historyReportSyncDate;
    }
    
    public void setEstimateReconSummarySyncDate(Date date) {
    	this.estimateReconSummarySyncDate = date;
    }
    
    public Date getOptionsSyncDate() {
    	return optionsSyncDate;
    }

    public void setOptionsSyncDate(Date optionsSyncDate) {
    	this.optionsSyncDate = optionsSyncDate;
    }

    public int getTargetType() {
        return targetType;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public List<Media> getMediaList() {
        return mediaList;
    }

    public void setMediaList(List<Media> mediaList) {
        this.mediaList = mediaList;
    }

    public List<OptionalEquipment> getOptionalEquipmentList() {
        return optionalEquipmentList;
    }

    public void setOptionalEquipmentList(List<OptionalEquipment> optionalEquipmentList) {
        this.optionalEquipmentList = optionalEquipmentList;
    }

    public List<VehicleColor> getExteriorColorList() {
        return exteriorColorList;
    }

    public void setExteriorColorList(List<VehicleColor> exteriorColorList) {
        this.exteriorColorList = exteriorColorList;
    }

    public List<VehicleColor> getInteriorColorList() {
        return interiorColorList;
    }

    public void setInteriorColorList(List<VehicleColor> interiorColorList) {
        this.interiorColorList = interiorColorList;
    }

    /**
     * Returns the first engine whose eid equals engineEid. Returns null when none matches, which
     * includes the case where engineEid is null.
     */
    public VehicleEngine getEngine() {
        for (VehicleEngine engine : engineList) {
            if (engine.getEid().equals(engineEid))
                return engine;
        }
        return null;
    }

    public String getEngineEid() {
        return engineEid;
    }

    public void setEngineEid(String engineEid) {
        this.engineEid = engineEid;
    }

    public List<VehicleEngine> getEngineList() {
        return engineList;
    }

    public void setEngineList(List<VehicleEngine> engineList) {
        this.engineList = engineList;
    }

    @JsonProperty(value="transmission_eid")
    public String getTransmissionEid() {
        return transmissionEid;
    }

    public void setTransmissionEid(String transmissionEid) {
        this.transmissionEid = transmissionEid;
    }

    /**
     * Serialized as "transmission": the entry resolved from transmissionEid, or null when no entry
     * in transmissionList has that eid.
     */
    @JsonProperty(value="transmission")
    public VehicleTransmission getTransmission() {
        for (VehicleTransmission transmission : transmissionList) {
            if (transmission.getEid().equals(transmissionEid))
                return transmission;
        }
        return null;
    }

    public List<VehicleTransmission> getTransmissionList() {
        return transmissionList;
    }

    public void setTransmissionList(List<VehicleTransmission> transmissionList) {
        this.transmissionList = transmissionList;
    }

    /**
     * The cast relies on the report stored for AUTOTRADER_CARS being a RetailPricingReport; any
     * other type stored there throws ClassCastException. Returns null when no such report is
     * stored.
     */
    public RetailPricingReport getAtCarsReport() {
        return (RetailPricingReport) getPricingReport(PricingDataSource.AUTOTRADER_CARS);
    }

    /**
     * Same cast rule for the report stored under EBAY.
     */
    public RetailPricingReport getEbayReport() {
        return (RetailPricingReport) getPricingReport(PricingDataSource.EBAY);
    }

    /**
     * The report stored under AUCTION_NET must be a WholesalePricingReport for this cast to
     * succeed.
     */
    public WholesalePricingReport getAuctionNetReport() {
        return (WholesalePricingReport) getPricingReport(PricingDataSource.AUCTION_NET);
    }

    public CarfaxHistoryReport getCarfaxReport() {
        return carfaxReport;
    }

    public void setCarfaxReport(CarfaxHistoryReport carfaxReport) {
        this.carfaxReport = carfaxReport;
    }

    public String getCarfaxResponseMessage() {
        return carfaxResponseMessage;
    }

    public void setCarfaxResponseMessage(String responseMessage) {
        carfaxResponseMessage = responseMessage;
    }

    public AutoCheckHistoryReport getAutoCheckReport() {
        return autoCheckReport;
    }

    public void setAutoCheckReport(AutoCheckHistoryReport autoCheckReport) {
        this.autoCheckReport = autoCheckReport;
    }

    public String getAutoCheckResponseMessage() {
        return autoCheckResponseMessage;
    }

    public void setAutoCheckResponseMessage(String responseMessage) {
        autoCheckResponseMessage = responseMessage;
    }

    public List<CarProofHistoryReport> getCarProofReportList() {
        return carProofReportList;
    }

    public void setCarProofReportList(List<CarProofHistoryReport> carProofReportList) {
        this.carProofReportList = carProofReportList;
    }
    
    public EstimateReconSummary getEstimateReconSummary() {
    	return estimateReconSummary;
    }
    
    public void setEstimateReconSummary(EstimateReconSummary reconSummary) {
    	this.estimateReconSummary = reconSummary;
    }

    public Date getBookValuationListSyncDate() {
        return bookValuationListSyncDate;
    }
    
    public void setBookValuationListSyncDate(Date bookValuationListSyncDate) {
        this.bookValuationListSyncDate = bookValuationListSyncDate;
    }
    
    public Date getSalesReportSyncDate() {
        return salesReportSyncDate;
    }
    
    public void setSalesReportSyncDate(Date salesReportSyncDate) {
        this.salesReportSyncDate = salesReportSyncDate;
    }

    /**
     * Only checks whether a date is stored. Unlike the other ...Synced methods it has no one-hour
     * expiry, so a sales report stays synced until the date is cleared.
     */
    public boolean isSalesReportSynced() {
        return (salesReportSyncDate != null);
    }

    public List<PricingReport> getPricingReportList() {
        return pricingReportList;
    }

    /**
     * Linear scan that returns the first report whose own getSource() equals the requested source.
     * Returns null for a null or empty list, or when nothing matches.
     */
    public PricingReport getPricingReport(PricingDataSource source) {
        if (pricingReportList != null && !pricingReportList.isEmpty()) {
            for (PricingReport report : pricingReportList) {
                if (report.getSource() == source)
                    return report;
            }
        }
        return null;
    }
    
    /**
     * Replaces by source, so adding reports only through this method keeps at most one report per
     * source. Returns false when either argument is null; the list is still created in that case.
     */
    public boolean setPricingReport(PricingDataSource source, PricingReport pricingReport) {
        if (pricingReportList == null)
            pricingReportList = new ArrayList<PricingReport>();
        // exitingIndex is incremented before each comparison, so after the break it holds the
        // match's position. Example: with sources [EBAY, AUCTION_NET] and a lookup for
        // AUCTION_NET, the index goes 0 then 1 and the match is at 1. With no match it ends at
        // size minus one, but reportExists stays false, so nothing is removed.
        boolean reportExists = false;
        int exitingIndex = -1;
        if (pricingReport != null && source != null) {
            //first try and find an existing report for the source.
            for (PricingReport existingReport : pricingReportList) {
                exitingIndex++;
                if (existingReport.getSource() == source) {
                    reportExists = true;
                    break;
                }
            }
            //now update report as appropriate.
            if (reportExists && exitingIndex != -1 && exitingIndex < pricingReportList.size()) {
                //remove existing pricing report that will be updated.
                pricingReportList.remove(exitingIndex);
            }
            // The new report is appended, so a replaced report moves to the end of the list. The
            // lookup above uses the source argument, while getPricingReport later matches on the
            // report's own getSource(), so the two need to agree.
            pricingReportList.add(pricingReport);
            return true;
        } else {
            return false;
        }       
    }

    public int getPriceSelling() {
        return priceSelling;
    }
    public void setPriceSelling(int priceSelling) {
        this.priceSelling = priceSelling;
    }

    public int getRetailPrice() {
        return retailPrice;
    }
    public void setRetailPrice(int retailPrice) {
        this.retailPrice = retailPrice;
    }

    public TrueScoreValuation getTrueScoreDealerData() {
        return trueScoreDealerData;
    }

    public void setTrueScoreDealerData(TrueScoreValuation trueScoreDealerData) {
        this.trueScoreDealerData = trueScoreDealerData;
    }

    public TrueScoreValuation getTrueScoreMarketData() {
        return trueScoreMarketData;
    }

    public void setTrueScoreMarketData(TrueScoreValuation trueScoreMarketData) {
        this.trueScoreMarketData = trueScoreMarketData;
    }

    public TrueScore getTrueScore() {
        return trueScore;
    }

    public void setTrueScore(TrueScore trueScore) {
        // A null argument is ignored, so this cannot clear a stored score. The current vehicle id
        // is stamped onto the score; if id is still null, the score carries null.
        if (trueScore != null) {
            trueScore.setVehicleId(id);
            this.trueScore = trueScore;
        }
    }

    public ExchangeSellOffers getValidExchangeSellOffers() {
        return validExchangeSellOffers;
    }
    
    public void setValidExchangeSellOffers(ExchangeSellOffers offers){
        this.validExchangeSellOffers = offers;
    }

    public MMRValuation getMmrValuation() {
        return mmrValuation;
    }

    public void setMmrValuation(MMRValuation mmrValuation) {
        this.mmrValuation = mmrValuation;
    }

    /**
     * Every occurrence of each key is replaced, case-sensitively, and the rest of the string is
     * kept. Example: in "kbb_retail" only "kbb" is replaced and "_retail" stays. "KBB" is not
     * matched at all. Null is returned unchanged.
     */
    public String getDisplayText(String input) {
        if (input != null) {
            // the longer key goes first, since it contains "blackbook"
            input = input.replace("canadian_blackbook", "Canadian Black Book");
            input = input.replace("blackbook", "Black Book");
            input = input.replace("galves", "Galves");
            input = input.replace("kbb", "Kelley Blue Book");
            input = input.replace("nada", "J.D. Power");
        }
        return input;
    }

    /**
     * Case-insensitive name match where the first hit wins. Returns null for a null name or no
     * match. getCurrentlySelectedEngineName does the reverse, mapping the stored eid back to a
     * name.
     */
    public String getEngineEidFromName(String engineName) {
        if (engineName != null) {
            List<VehicleEngine> engines = getEngineList();
            for (VehicleEngine engine : engines) {
                if (engine.getName().equalsIgnoreCase(engineName))
                    return engine.getEid();
            }
        }
        return null;
    }

    /**
     * Same rules as getEngineEidFromName, applied to transmissionList.
     */
    public String getTransmissionEidFromName(String transName) {
        if (transName != null) {
            List<VehicleTransmission> transmissions = getTransmissionList();
            for (VehicleTransmission trans : transmissions ) {
                if (trans.getName().equalsIgnoreCase(transName))
                    return trans.getEid();
            }
        }
        return null;
    }

    /**
     * Exact eid match against engineList. Returns null when no engine is selected or the selected
     * eid is missing from the list.
     */
    public String getCurrentlySelectedEngineName() {
        if (engineEid != null) {
            List<VehicleEngine> engines = getEngineList();
            for (VehicleEngine engine : engines) {
                if (engine.getEid().equals(engineEid))
                    return engine.getName();
            }
        }
        return null;
    }

    /**
     * Same lookup as getCurrentlySelectedEngineName, applied to transmissionList using
     * transmissionEid.
     */
    public String getCurrentlySelectedTransmissionName() {
        if (transmissionEid != null) {
            List<VehicleTransmission> transmissions = getTransmissionList();
            for (VehicleTransmission trans : transmissions ) {
                if (trans.getEid().equals(transmissionEid))
                    return trans.getName();
            }
        }
        return null;
    }

    /**
     * Routes each source to its own sync-date setter; sources without a case are ignored.
     * Switching on a null enum value throws NullPointerException.
     */
    public void setSyncDateForReportType(PricingDataSource source, Date date) {
        switch (source) {
        case AUTOTRADER_CARS:
            setLocalRetailPricingReportSyncDate(date);
            break;
        case AUCTION_NET:
            setAuctionNetReportSyncDate(date);
            break;
        case EBAY:
            setEbayPricingReportSyncDate(date);
            break;
        default:
            break;
        }
    }

    /**
     * Mirrors setSyncDateForReportType, so a date set there for a source is the one read here.
     * Sources without a case return false.
     */
    public boolean isPricingSynced(PricingDataSource source) {
        switch (source) {
        case AUTOTRADER_CARS:
            return isLocalRetailPricingReportsSynced();
        case AUCTION_NET:
            return isAuctionNetPricingReportsSynced();
        case EBAY:
            return isEbayPricingReportsSynced();
        default:
            return false;
        }
    }
}
