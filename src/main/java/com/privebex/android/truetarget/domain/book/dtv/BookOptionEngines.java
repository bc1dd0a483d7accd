/*
 * Holds one option entry that Jackson parses from a JSON object, binding each snake_case key to a
 * field through @JsonProperty. Flags for selection, requirement, standard and conflict status stay
 * raw strings, so callers decide what they mean. Included options and conflicting options are both
 * lists of BookDTVConflictingOptions, and the entry's values are a list of BookValue records.
 */
package com.privebex.android.truetarget.domain.book.dtv;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Unknown JSON keys are skipped rather than raising an error, so extra fields added to the payload
 * do not break parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BookOptionEngines {

	@JsonProperty("vehicle_book_key")
	private String vehicleBookKey;
	@JsonProperty("is_default_equipment")
	private String isDefaultEquipment;
	@JsonProperty("is_required")
	private String isRequired;
	/**
	 * Starts as null and stays null when the key is absent, so callers must null-check before
	 * iterating. An empty JSON array gives an empty list instead.
	 */
	@JsonProperty("included_options")
	private List<BookDTVConflictingOptions> includedOptions = null;
	@JsonProperty("is_selected")
	private String isSelected;
	@JsonProperty("conflicting_options")
	private List<BookDTVConflictingOptions> conflictingOptions = null;
	@JsonProperty("is_standard")
	private String isStandard;
	@JsonProperty("is_in_conflict")
	private String isInConflict;
	@JsonProperty("name")
	private String name;
	/**
	 * Bound from the singular book_value key, while the Java field, getter and setter all use the
	 * plural name.
	 */
	@JsonProperty("book_value")
	private List<BookValue> bookValues = null;

	public String getVehicleBookKey() {
		return vehicleBookKey;
	}

	public void setVehicleBookKey(String vehicleBookKey) {
		this.vehicleBookKey = vehicleBookKey;
	}

	public String getIsDefaultEquipment() {
		return isDefaultEquipment;
	}

	public void setIsDefaultEquipment(String isDefaultEquipment) {
		this.isDefaultEquipment = isDefaultEquipment;
	}

	public String getIsRequired() {
		return isRequired;
	}

	public void setIsRequired(String isRequired) {
		this.isRequired = isRequired;
	}

	public List<BookDTVConflictingOptions> getIncludedOptions() {
		return includedOptions;
	}

	public void setIncludedOptions(List<BookDTVConflictingOptions> includedOptions) {
		this.includedOptions = includedOptions;
	}

	public String getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(String isSelected) {
		this.isSelected = isSelected;
	}

	public List<BookDTVConflictingOptions> getConflictingOptions() {
		return conflictingOptions;
	}

	public void setConflictingOptions(List<BookDTVConflictingOptions> conflictingOptions) {
		this.conflictingOptions = conflictingOptions;
	}

	public String getIsStandard() {
		return isStandard;
	}

	public void setIsStandard(String isStandard) {
		this.isStandard = isStandard;
	}

	public String getIsInConflict() {
		return isInConflict;
	}

	public void setIsInConflict(String isInConflict) {
		this.isInConflict = isInConflict;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<BookValue> getBookValues() {
		return bookValues;
	}

	public void setBookValues(List<BookValue> bookValues) {
		this.bookValues = bookValues;
	}
}
