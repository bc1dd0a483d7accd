/*
 * Holds one value record for an option or transmission: a value type, a time period, a name and
 * two base amounts, all as strings. It implements Serializable, and every field is a String, so
 * instances can be written with Java serialization as well as bound from JSON.
 */
package com.privebex.android.truetarget.domain.book.dtv;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BookValue implements Serializable {

	@JsonProperty("value_type")
	private String valueType;
	@JsonProperty("value_time_period")
	private String valueTimePeriod;
	@JsonProperty("name")
	private String name;
	@JsonProperty("base_value")
	private String baseValue;
	/**
	 * A second base amount, read from base_value_if_not_selected and kept beside base_value. This
	 * class does not choose between the two.
	 */
	@JsonProperty("base_value_if_not_selected")
	private String baseValueIfNotSelected;

	public String getValueType() {
		return valueType;
	}

	public void setValueType(String valueType) {
		this.valueType = valueType;
	}

	public String getValueTimePeriod() {
		return valueTimePeriod;
	}

	public void setValueTimePeriod(String valueTimePeriod) {
		this.valueTimePeriod = valueTimePeriod;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBaseValue() {
		return baseValue;
	}

	public void setBaseValue(String baseValue) {
		this.baseValue = baseValue;
	}

	public String getBaseValueIfNotSelected() {
		return baseValueIfNotSelected;
	}

	public void setBaseValueIfNotSelected(String baseValueIfNotSelected) {
		this.baseValueIfNotSelected = baseValueIfNotSelected;
	}

}
