/*
 * Maps one transmission choice from JSON: its vehicle book key, its name, raw string flags for
 * standard, default and selected, and its list of BookValue entries. Keys not listed here are
 * ignored during parsing.
 */
package com.privebex.android.truetarget.domain.book.dtv;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BookTransmission {

	@JsonProperty("vehicle_book_key")
	private String vehicleBookKey;
	/**
	 * Null until a book_value key is read, so an absent key leaves it null.
	 */
	@JsonProperty("book_value")
	private List<BookValue> bookValue = null;
	@JsonProperty("is_standard")
	private String isStandard;
	@JsonProperty("is_default_equipment")
	private String isDefaultEquipment;
	@JsonProperty("is_selected")
	private String isSelected;
	@JsonProperty("name")
	private String name;

	public String getVehicleBookKey() {
		return vehicleBookKey;
	}

	public void setVehicleBookKey(String vehicleBookKey) {
		this.vehicleBookKey = vehicleBookKey;
	}

	/**
	 * The getter is plural while the setter is setBookValue, yet both reach the same field.
	 * Renaming one without the other would split the pair.
	 */
	public List<BookValue> getBookValues() {
		return bookValue;
	}

	public void setBookValue(List<BookValue> bookValue) {
		this.bookValue = bookValue;
	}

	public String getIsStandard() {
		return isStandard;
	}

	public void setIsStandard(String isStandard) {
		this.isStandard = isStandard;
	}

	public String getIsDefaultEquipment() {
		return isDefaultEquipment;
	}

	public void setIsDefaultEquipment(String isDefaultEquipment) {
		this.isDefaultEquipment = isDefaultEquipment;
	}

	public String getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(String isSelected) {
		this.isSelected = isSelected;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
