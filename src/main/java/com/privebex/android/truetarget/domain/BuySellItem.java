/*
 * Holds one row of buy/sell data for a vehicle model, filled by Jackson from a JSON object and
 * stored in the buysell_item table through the project's database annotations. Every metric,
 * counts and percentages included, is kept as the raw String from the JSON, so callers must parse
 * numbers themselves and handle null or non-numeric text. Three fields carry @SyncKey: make_eid,
 * vin_style_dimension_id and assumed_dealer_eid. assumed_dealer_eid is also marked as the foreign
 * key. Beyond plain getters and setters there is no logic, so no value is ever checked or
 * converted here.
 */
package com.privebex.android.truetarget.domain;

import com.privebex.android.database.annotation.ForeignKey;
import com.privebex.android.database.annotation.PrimaryKey;
import com.privebex.android.database.annotation.SyncKey;
import com.privebex.android.database.annotation.Table;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * ignoreUnknown makes Jackson skip JSON keys that have no matching property instead of throwing,
 * so extra fields in the payload don't break parsing, while fields absent from the JSON simply
 * stay null.
 */
@Table("buysell_item")
@JsonIgnoreProperties(ignoreUnknown = true)
public class BuySellItem {

    /**
     * Local primary key with no explicit JSON name; it starts null and changes only through setId.
     */
    @PrimaryKey
    private Long id;

    /**
     * Vehicle model
     */
    @JsonProperty("model")
    protected String model;

    /**
     * Vehicle days supply
     */
    @JsonProperty("days_supply")
    protected String days_supply;

    /**
     * Avg %ctt
     */
    @JsonProperty("avg_percentage_ctt")
    protected String avg_percentage_ctt;

    /**
     * Buy
     */
    @JsonProperty("buy")
    protected String buy;

    /**
     * best_performers
     */
    @JsonProperty("best_performers")
    protected String[] best_performers;

    /**
     * make_eid
     */
    @SyncKey
    @JsonProperty("make_eid")
    protected String make_eid;

    /**
     * dealership_name
     */
    @JsonProperty("dealership_name")
    protected String dealership_name;

    /**
     * Note
     */
    @JsonProperty("note")
    protected String note;

    /**
     * in_stock
     */
    @JsonProperty("in_stock")
    protected String in_stock;

    /**
     * vin_style_dimension_id
     */
    @SyncKey
    @JsonProperty("vin_style_dimension_id")
    protected String vin_style_dimension_id;

    /**
     * vin_style_set_eid
     */
    @JsonProperty("vin_style_set_eid")
    protected String vin_style_set_eid;

    /**
     * assumed_dealer_eid
     */
    @SyncKey
    @ForeignKey
    @JsonProperty("assumed_dealer_eid")
    protected String assumed_dealer_eid;

    /**
     * avg_profit
     */
    @JsonProperty("avg_profit")
    protected String avg_profit;

    /**
     * source_vehicle_count
     */
    @JsonProperty("source_vehicle_count")
    protected String source_vehicle_count;

    /**
     * avg_percentage_sttke
     */
    @JsonProperty("avg_percentage_stt")
    protected String avg_percentage_sttke;

    /**
     * years_make_model
     */
    @JsonProperty("years_make_model")
    protected String years_make_model;

    // Getters/Setters
	public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

	public String getAssumed_dealer_eid() {
		return assumed_dealer_eid;
	}

	public void setAssumed_dealer_eid(String assumed_dealer_eid) {
		this.assumed_dealer_eid = assumed_dealer_eid;
	}

	public String getBuy() {
		return buy;
	}

	public void setBuy(String buy) {
		this.buy = buy;
	}

	public String getAvg_percentage_ctt() {
		return avg_percentage_ctt;
	}

	public void setAvg_percentage_ctt(String avg_percentage_ctt) {
		this.avg_percentage_ctt = avg_percentage_ctt;
	}

	public String getAvg_profit() {
		return avg_profit;
	}

	public void setAvg_profit(String avg_profit) {
		this.avg_profit = avg_profit;
	}

	public String getSource_vehicle_count() {
		return source_vehicle_count;
	}

	public void setSource_vehicle_count(String source_vehicle_count) {
		this.source_vehicle_count = source_vehicle_count;
	}

	/**
	 * The field is named avg_percentage_sttke but its JSON key is "avg_percentage_stt", so
	 * renaming either side alone changes which value lands here; this getter follows the field
	 * name, not the key.
	 */
	public String getAvg_percentage_sttke() {
		return avg_percentage_sttke;
	}

	public void setAvg_percentage_sttke(String avg_percentage_sttke) {
		this.avg_percentage_sttke = avg_percentage_sttke;
	}

	public String getDays_supply() {
		return days_supply;
	}

	public void setDays_supply(String days_supply) {
		this.days_supply = days_supply;
	}

	public String getMake_eid() {
		return make_eid;
	}

	public void setMake_eid(String make_eid) {
		this.make_eid = make_eid;
	}

	public String getDealership_name() {
		return dealership_name;
	}

	public void setDealership_name(String dealership_name) {
		this.dealership_name = dealership_name;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getVin_style_dimension_id() {
		return vin_style_dimension_id;
	}

	public void setVin_style_dimension_id(String vin_style_dimension_id) {
		this.vin_style_dimension_id = vin_style_dimension_id;
	}

	public String getVin_style_set_eid() {
		return vin_style_set_eid;
	}

	public void setVin_style_set_eid(String vin_style_set_eid) {
		this.vin_style_set_eid = vin_style_set_eid;
	}

	public String getIn_stock() {
		return in_stock;
	}

	public void setIn_stock(String in_stock) {
		this.in_stock = in_stock;
	}

	/**
	 * Returns the array held by the item, not a copy, so writing into it changes this item; it is
	 * null when the JSON had no best_performers key.
	 */
	public String[] getBest_performers() {
		return best_performers;
	}

	/**
	 * Stores the given array reference as is, so later changes the caller makes to that array show
	 * through this item.
	 */
	public void setBest_performers(String[] best_performers) {
		this.best_performers = best_performers;
	}

	public String getYears_make_model() {
		return years_make_model;
	}

	public void setYears_make_model(String years_make_model) {
		this.years_make_model = years_make_model;
	}
}
