/*
 * Models one vehicle both as a row of the auction_vehicle table and as a JSON object, where
 * unknown JSON keys are ignored and several fields map to snake_case keys. Besides descriptive and
 * pricing fields, it caches data per source in transient fields, which Java serialization skips:
 * book valuations, history reports, pricing reports, MMR data and media. Each valuation is kept as
 * a pair of a ValuationJson and the Valuation it yields. The pair is chosen by a source-type
 * string tested through Valuation's isX predicates, so setValuation and both getters must be given
 * the same string. Sync dates decide freshness through a shared one-hour window, and three money
 * getters replace a null field with a stored 0.
 */
package com.privebex.android.truetarget.domain;

import android.content.Context;

import com.privebex.android.database.annotation.Coalesce;
import com.privebex.android.database.annotation.Index;
import com.privebex.android.database.annotation.PrimaryKey;
import com.privebex.android.database.annotation.Table;
import com.privebex.android.helper.DateUtils;
import com.privebex.android.helper.StringFormatHelper;
import com.privebex.android.truetarget.domain.book.dtv.BookConfiguration;
import com.privebex.android.truetarget.domain.book.dtv.Valuation;
import com.privebex.android.truetarget.domain.book.dtv.ValuationJson;
import com.privebex.android.truetarget.domain.history.AutoCheckHistoryReport;
import com.privebex.android.truetarget.domain.history.CarfaxHistoryReport;
import com.privebex.android.truetarget.domain.mmr.MMRValuation;
import com.privebex.android.truetarget.domain.pricing.PricingReport;
import com.privebex.android.truetarget.repository.LocalVehicleRepository;
import com.privebex.android.truetarget.repository.Repository;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

@Table("auction_vehicle")
@JsonIgnoreProperties(ignoreUnknown = true)
public class AuctionVehicle extends RemoteObject implements Serializable {
	
	public static final String TAG = "AuctionVehicle";
	public static final String TYPE = TAG;
	
	/**
	 * Primary key. setValuation copies it onto each ValuationJson it stores, so a valuation set
	 * before the id is assigned keeps the id current at that moment, possibly null.
	 */
	@PrimaryKey
	protected Long id;
	
	protected String style;
	@Index("vin")
	protected String vin;
	protected String make;
	protected String model;
	protected String trim;
	protected String type;
	/**
	 * Filled from the JSON key odometer; as a primitive int it stays 0 when the key is absent.
	 */
	@JsonProperty("odometer")
	protected int mileage;
	private int year;
	
	protected Date mediaSyncDate;
    @Coalesce
	protected Date bookValuationSyncDate;

	/**
	 * Java serialization drops transient fields like this one and the cached reports below, so a
	 * deserialized instance starts with null in each of them.
	 */
	protected transient List<BookConfiguration> bookConfigurations;
	
	@Coalesce
	protected Date historyReportSyncDate;
	protected transient CarfaxHistoryReport carfaxReport;
	protected String carfaxResponseMessage;
	protected transient AutoCheckHistoryReport autoCheckReport;
	protected String autoCheckResponseMessage;
	protected transient List<PricingReport> pricingReportList;

    private String notes;
    private boolean markToDelete;
    private transient ValuationJson blackbookJson;
    private transient Valuation blackbook;
    private transient ValuationJson galvesJson;
    private transient Valuation galves;

	@JsonProperty("dealer_eid")
	protected String dealerEid;

    public List<BookConfiguration> getBookConfigurations() {
        return bookConfigurations;
    }

    public void setBookConfigurations(List<BookConfiguration> bookConfigurations) {
        this.bookConfigurations = bookConfigurations;
    }

    private transient MMRValuation mmrValuation;
    private transient ValuationJson kbbJson;
    private transient Valuation kbb;
    private transient ValuationJson canadianBlackbookJson;
    private transient Valuation canadianBlackbook;
    private transient ValuationJson nadaJson;
    private transient Valuation nada;

    /**
     * The initializer gives an empty list on construction, but Java deserialization leaves this
     * transient field null rather than rerunning it, and getMediaEidJSONArray needs it non-null.
     */
    protected transient List<Media> mediaList = new ArrayList<>(1);
    private boolean active;
    /**
     * price and profit start at 0 but cost starts null; getCost stores 0 on first read, and
     * getProfit(int) depends on that when subtracting.
     */
    private Integer price = 0;
    private Integer cost;
    private Integer profit = 0;
    private boolean isMovingToAppraisal = false;

    @JsonProperty("inventory_eid")
    private String inventoryEid;
    @JsonProperty("vin_style_eid")
	protected String vinStyleEid;
    @JsonProperty("odometer_type")
	private String odometerLabelType;
    @JsonProperty("generic_exterior_color_eid")
	private String genericExteriorColorEid;
	@JsonProperty("creator_username")
	private String creatorUsername;
	@JsonProperty("creator_nickname")
	private String creatorNickname;
	@JsonProperty("creator_eid")
	private String creatorEid;
	@JsonProperty("trade_eid")
	private String tradeEid;
	@JsonProperty("auction_location")
	private String auctionLocation;
	@JsonProperty("vehicle_eid")
    protected String vehicleEid;
	/**
	 * Exposed through getRetailPrice and setRetailPrice; the getter also turns null into a stored
	 * 0.
	 */
	@JsonProperty("price_retail")
	private Integer priceRetail = 0;
	/**
	 * Exposed as the advertised price through getAdvertisedPrice and setAdvertisedPrice, whose
	 * getter also stores 0 in place of null.
	 */
	@JsonProperty("selling_price")
	private Integer sellingPrice = 0;

    private boolean isStyleSynced = false;

	/**
	 * Tests isBlackbook, isGalves, isKbb, isNada and isCanadianBlackbook in that order and returns
	 * the slot of the first that matches. It returns null when nothing matches or that slot was
	 * never set.
	 */
	public Valuation getValuation(String valuation) {
        if (Valuation.isBlackbook(valuation)) {
            return blackbook;
        } else if (Valuation.isGalves(valuation)) {
            return galves;
        } else if (Valuation.isKbb(valuation)) {
            return kbb;
        } else if (Valuation.isNada(valuation)) {
            return nada;
        } else if (Valuation.isCanadianBlackbook(valuation)) {
            return canadianBlackbook;
        } else {
            return null;
        }
    }

    /**
     * Uses the same dispatch as getValuation but returns the stored ValuationJson, so the two
     * getters give back the pair written by one setValuation call.
     */
    public ValuationJson getValuationJson(String valuation) {
        if (Valuation.isBlackbook(valuation)) {
            return blackbookJson;
        } else if (Valuation.isGalves(valuation)) {
            return galvesJson;
        } else if (Valuation.isKbb(valuation)) {
            return kbbJson;
        } else if (Valuation.isNada(valuation)) {
            return nadaJson;
        } else if (Valuation.isCanadianBlackbook(valuation)) {
            return canadianBlackbookJson;
        } else {
            return null;
        }
    }

    /**
     * A null valuationJson is ignored and leaves the existing slot untouched, so a valuation
     * cannot be cleared through this method. Otherwise the JSON gets this vehicle's id and its
     * Valuation is read once and stored beside it. For an unrecognized type the id is still
     * stamped, but nothing is kept.
     */
    public void setValuation(String valuationType, ValuationJson valuationJson) {
        if (valuationJson != null) {
            valuationJson.setVehicleId(id);
            Valuation valuation = valuationJson.getValuation();

            if (Valuation.isBlackbook(valuationType)) {
                this.blackbookJson = valuationJson;
                this.blackbook = valuation;
            } else if (Valuation.isGalves(valuationType)) {
                galvesJson = valuationJson;
                galves = valuation;
            } else if (Valuation.isKbb(valuationType)) {
                kbbJson = valuationJson;
                kbb = valuation;
            } else if (Valuation.isNada(valuationType)) {
                nadaJson = valuationJson;
                nada = valuation;
            } else if (Valuation.isCanadianBlackbook(valuationType)) {
                canadianBlackbookJson = valuationJson;
                canadianBlackbook = valuation;
            }
        }
    }

    /**
     * Reads none of this instance's fields. It looks up the locally stored vehicle for the given
     * vin and dealer id through the LocalVehicleRepository and returns whatever that lookup gives.
     */
    public AuctionVehicle findExistingVehicle(Context context, String vin, String dealerId) {

        AuctionVehicle carInfo = null;

        LocalVehicleRepository localRepo = Repository.getInstance(LocalVehicleRepository.class, context);

        carInfo = localRepo.getAuctionVehicleByVinAndDealer(vin, dealerId);

        return carInfo;
    }

	/**
	 * Order matters here: canadian_blackbook is replaced before blackbook, otherwise it would
	 * become 'canadian_Black Book'. In this order 'canadian_blackbook' becomes 'Canadian Black
	 * Book'. Matching is case-sensitive, and null input returns null.
	 */
	public String getDisplayText(String displayText) {
		if(displayText!=null)
			return displayText.replace("canadian_blackbook","Canadian Black Book").
                    replace("blackbook", "Black Book").
                    replace("galves","Galves").
                    replace("kbb","Kelley Blue Book").
                    replace("nada","J.D. Power");
		else
			return null;
	}

	public String getTitle() {
		// A missing make or model becomes an empty string, so year 2015, make Ford and no model
		// give '2015 Ford ' with a trailing space. An unset year prints as 0.
		return String.format("%s %s %s", getYear(), getMake() != null ? getMake() : "", getModel() != null ? getModel() :"");
	}
	
	
	public boolean isMediaSynced() {
		return syncHasNotExpired(mediaSyncDate);
	}
	
	/**
	 * Fresh only when the date is set and later than DateUtils.hoursAgo(1). A sync 30 minutes ago
	 * returns true; a sync 90 minutes ago, or a null date, returns false.
	 */
	protected boolean syncHasNotExpired(Date syncDate) {
		long hoursAgo = 1;  // synced data expires after one hour
		return syncDate != null && syncDate.after(DateUtils.hoursAgo(hoursAgo));
	}

	public boolean areBookValuationsSynced() {
		return syncHasNotExpired(bookValuationSyncDate);
	}

	/**
	 * True when valuations were never synced or the configuration was updated after the last sync.
	 * When a sync date exists, bookConfiguration and its update date must be non-null.
	 */
	public boolean areBookValuationsOlderThanConfiguration(BookConfiguration bookConfiguration) {
		return getBookValuationSyncDate() == null || bookConfiguration.getDateUpdated().after(getBookValuationSyncDate());
	}
	
	public Date getMediaSyncDate() {
		return mediaSyncDate;
	}

	public void setMediaSyncDate(Date mediaSyncDate) {
		this.mediaSyncDate = mediaSyncDate;
	}

	public String getVinStyleEid() {
		return vinStyleEid;
	}

	public void setVinStyleEid(String vinStyleEid) {
		this.vinStyleEid = vinStyleEid;
	}

    public String getOdometerLabelType() {
		return odometerLabelType;
	}

    public String getOdometerLabelDisplay() {
        // Only an exact upper-case 'K' selects the CAN format; null or any other type falls back
        // to USA.
        boolean useKilometer = getOdometerLabelType() != null && getOdometerLabelType().equals("K");
        return StringFormatHelper.formatMileage(getMileage(), useKilometer ? "CAN" : "USA");
    }

	public void setOdometerLabelType(String odometerLabelType) {
		this.odometerLabelType = odometerLabelType;
	}

	public String getGenericExteriorColorEid() {
		return genericExteriorColorEid;
	}

    public void setGenericExteriorColorEid(String genericExteriorColorEid) {
		this.genericExteriorColorEid = genericExteriorColorEid;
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

    public String getCreatorEid() {
		return creatorEid;
	}

    public void setCreatorEid(String creatorEid) {
		this.creatorEid = creatorEid;
	}

    public String getTradeEid() {
		return tradeEid;
	}

    public void setTradeEid(String tradeEid) {
		this.tradeEid = tradeEid;
	}
	
	public String getVehicleEid() {
        return vehicleEid;
    }

    public void setVehicleEid(String vehicleId) {
        this.vehicleEid = vehicleId;
    }

    public String getInventoryEid() {
		return inventoryEid;
	}

    public void setInventoryEid(String inventoryEid) {
		this.inventoryEid = inventoryEid;
	}

	public String getAuctionLocation() {
		return auctionLocation;
	}

	public void setAuctionLocation(String auctionLocation) {
		this.auctionLocation = auctionLocation;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setMake(String make) {
		this.make = make;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public void setMileage(int mileage) {
		this.mileage = mileage;
	}

	public void setVin(String vin) {
		this.vin = vin;
	}

	public String getTrim() {
		return trim;
	}

	public void setTrim(String trim) {
		this.trim = trim;
	}
	
	public String getMake() {
		return make;
	}

	public String getModel() {
		return model;
	}

	// returns 0 if not set
	public int getYear() {
		return year;
	}

	public String getType() {
		return type;
	}

	//returns 0 if not set
	public int getMileage() {
		return mileage;
	}

	public String getVin() {
		return vin;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getDealerEid(){
		return dealerEid;
	}

	public void setDealerEid(String dealerEid){
		this.dealerEid = dealerEid;
	}

	public String getNotes() {
		return notes;
	}
	
	public void setNotes(String notes) {
		this.notes = notes;
	}

	public Date getBookValuationSyncDate() {
		return bookValuationSyncDate;
	}

	public void setBookValuationSyncDate(Date bookValuationSyncDate) {
		this.bookValuationSyncDate = bookValuationSyncDate;
	}
	
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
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

	public void setCarfaxResponseMessage(String carfaxResponseMessage) {
		this.carfaxResponseMessage = carfaxResponseMessage;
	}

	public AutoCheckHistoryReport getAutoCheckReport() {
		return autoCheckReport;
	}

	public void setAutoCheckReport(AutoCheckHistoryReport autoCheckReport) {
		this.autoCheckReport = autoCheckReport;
	}

    public MMRValuation getMmrValuation() {
        return mmrValuation;
    }

    public void setMmrValuation(MMRValuation mmrValuation) {
        this.mmrValuation = mmrValuation;
    }

    public String getAutoCheckResponseMessage() {
		return autoCheckResponseMessage;
	}

	public void setAutoCheckResponseMessage(String autoCheckResponseMessage) {
		this.autoCheckResponseMessage = autoCheckResponseMessage;
	}

	public Date getHistoryReportSyncDate() {
		return historyReportSyncDate;
	}

	public void setHistoryReportSyncDate(Date historyReportSyncDate) {
		this.historyReportSyncDate = historyReportSyncDate;
	}
	
	/**
	 * Searches the list in order, comparing sources by reference (==), and returns the first
	 * match. A null list, an empty list or no match all give null.
	 */
	public PricingReport getPricingReport(PricingDataSource source) {
		PricingReport result = null;
		if (pricingReportList != null && !pricingReportList.isEmpty()) {
			for (PricingReport report : pricingReportList) {
				if (report.getSource() == source) {
					result = report;
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * The list is created on the first call, even when the arguments are then rejected. A null
	 * report or source returns false and changes nothing else. Otherwise the first entry with the
	 * same source is removed and the new report is appended, so a replaced report moves to the
	 * end: with [A(X), B(Y)], setting C for Y gives [A, C]. Later lookups use the report's own
	 * getSource, not the source argument.
	 */
	public boolean setPricingReport(PricingDataSource source, PricingReport report) {
		if (pricingReportList == null) {
			pricingReportList = new ArrayList<PricingReport>();
		}
		
		boolean updated = false;
		
		if (report != null && source != null) {
			int counter = -1;
			for (PricingReport rep : pricingReportList) {
				counter++;
				if (rep.getSource() == source) {
					updated = true;
					break;
				}
			}
			
			if (updated && counter != -1 && counter < pricingReportList.size()) {
				pricingReportList.remove(counter);
			}
			
			pricingReportList.add(report);
			
			return true;
		} else {
			return false;
		}
	}

    public boolean isMarkedToDelete() {
        return markToDelete;
    }

    public void markToDelete (boolean markToDelete) {
        this.markToDelete = markToDelete;
    }
	
	public List<Media> getMediaList() {
		return mediaList;
	}
	
	/**
	 * Adds one entry per media eid, in list order; an empty list gives an empty array.
	 */
	public JSONArray getMediaEidJSONArray(){
		JSONArray jsonArray = new JSONArray();
		for (Media media : mediaList){
			jsonArray.put(media.getEid());
		}
		return jsonArray;
	}
	
	public void setMediaList(List<Media> mediaList) {
		this.mediaList = mediaList;
	}

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Replaces a null retail price with 0 and keeps it, so this getter writes the field.
     */
    public Integer getRetailPrice() {
        if(priceRetail == null)
            priceRetail = 0;
        return priceRetail;
    }

    public void setRetailPrice(Integer retailPrice) {
        this.priceRetail = retailPrice;
    }

    public Integer getPrice() {
        return price;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    /**
     * Computes amount minus cost, reading a null cost as 0, and ignores the stored profit field:
     * amount 15000 with cost 12000 gives 3000.
     */
    public int getProfit(int amount) {
        return amount - getCost();
    }

    public Integer getProfit(){
        return profit;
    }

    public void setProfit(Integer profit) {
        this.profit = profit;
    }

    /**
     * Like getRetailPrice, stores 0 in place of a null cost before returning it.
     */
    public Integer getCost() {
        if(cost == null)
            cost = 0;
        return cost;
    }

    public void setCost(Integer cost) {
        this.cost = cost;
    }

    public Integer getAdvertisedPrice() {
        if(sellingPrice == null)
            sellingPrice = 0;

        return sellingPrice;
    }

    public void setAdvertisedPrice(Integer advertisedPrice) {
        this.sellingPrice = advertisedPrice;
    }

    public boolean isMovingToAppraisal() {
        return isMovingToAppraisal;
    }

    public void setMovingToAppraisal(boolean isMovingToAppraisal) {
        this.isMovingToAppraisal = isMovingToAppraisal;
    }

    public boolean isStyleSynced() {
        return isStyleSynced;
    }

    public void setStyleSynced(boolean styleSynced) {
        isStyleSynced = styleSynced;
    }

}
