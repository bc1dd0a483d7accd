/*
 * Carries one valuation line from JSON as strings: a value type, a base value, option and odometer
 * adjustments, a total, a display text and a link. Three of the getters replace a missing number
 * with "0".
 */
package com.privebex.android.truetarget.domain.book.dtv;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BookPageValueDTV {

	@JsonProperty("value_type")
	private String valueType;
	@JsonProperty("total_value")
	private String totalValue;
	@JsonProperty("option_adjustment")
	private String optionAdjustment;
	@JsonProperty("base_value")
	private String baseValue;
	@JsonProperty("odometer_adjustment")
	private String odometerAdjustment;
	@JsonProperty("bookout_sheet_link")
	private String bookoutSheetLink;
	@JsonProperty("display")
	private String display;

	public String getValueType() {
		return valueType;
	}

	public void setValueType(String valueType) {
		this.valueType = valueType;
	}

	public String getTotalValue() {
		// A null total, from an absent or null total_value key, is reported as "0", so callers can
		// parse it without a null check. An empty string is passed through unchanged.
		if(totalValue == null){
			return "0";
		}
		return totalValue;
	}

	public void setTotalValue(String totalValue) {
		this.totalValue = totalValue;
	}

	/**
	 * Unlike the base, odometer and total getters, this one has no "0" default and may return
	 * null.
	 */
	public String getOptionAdjustment() {
		return optionAdjustment;
	}

	public void setOptionAdjustment(String optionAdjustment) {
		this.optionAdjustment = optionAdjustment;
	}

	public String getBaseValue() {
		if(baseValue == null){
			return "0";
		}
		return baseValue;
	}

	public void setBaseValue(String baseValue) {
		this.baseValue = baseValue;
	}

	public String getOdometerAdjustment() {
		if(odometerAdjustment == null){
			return "0";
		}
		return odometerAdjustment;
	}

	public void setOdometerAdjustment(String odometerAdjustment) {
		this.odometerAdjustment = odometerAdjustment;
	}

	public String getBookoutSheetLink() {
		return bookoutSheetLink;
	}

	public void setBookoutSheetLink(String bookoutSheetLink) {
		this.bookoutSheetLink = bookoutSheetLink;
	}

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

}
