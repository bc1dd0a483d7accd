/*
 * Describes one option entry bound from JSON: raw string flags for enabled, default, required,
 * selected, standard and conflict status, plus its name and book values. It links outward in three
 * ways: conflicting options as BookDTVConflictingOptions, required options through a
 * RequiredOptionsDTV wrapper, and the options that require it as BookOption entries.
 * RequiredOptionsDTV holds RequiredOptions, which in turn hold lists of this class, so the
 * structure nests as deep as the JSON does. It implements Serializable.
 */
package com.privebex.android.truetarget.domain.book.dtv;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RequiredByOptionsDTV implements Serializable{

	@JsonProperty("vehicle_book_key")
	private String vehicleBookKey;
	@JsonProperty("is_enabled")
	private String isEnabled;
	@JsonProperty("is_default_equipment")
	private String isDefaultEquipment;
	@JsonProperty("is_required")
	private String isRequired;
	/**
	 * Held as a single string here, whereas BookOptionEngines binds the same key to a list.
	 */
	@JsonProperty("included_options")
	private String includedOptions;
	@JsonProperty("is_selected")
	private String isSelected;
	@JsonProperty("conflicting_options")
	private List<BookDTVConflictingOptions> conflictingOptions = null;
	@JsonProperty("is_standard")
	private String isStandard;
	private String nameIfNotselected;
	@JsonProperty("is_in_conflict")
	private String isInConflict;
	/**
	 * An object, not a list: JSON shaped like {"required_options": {"option": [...]}} unwraps
	 * through RequiredOptionsDTV to its list of RequiredOptions.
	 */
	@JsonProperty("required_options")
	private RequiredOptionsDTV requiredOptions;
	/**
	 * This list and the book values below start null and remain null when their keys are absent,
	 * so callers should check before iterating.
	 */
	@JsonProperty("required_by_options")
	private List<BookOption> requiredByOptions = null;
	@JsonProperty("book_value")
	private List<BookValue> bookValues = null;
	@JsonProperty("name")
	private String name;

	public String getVehicleBookKey() {
		return vehicleBookKey;
	}

	public void setVehicleBookKey(String vehicleBookKey) {
		this.vehicleBookKey = vehicleBookKey;
	}

	public String getIsEnabled() {
		return isEnabled;
	}

	public void setIsEnabled(String isEnabled) {
		this.isEnabled = isEnabled;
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

	public String getIncludedOptions() {
		return includedOptions;
	}

	public void setIncludedOptions(String includedOptions) {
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

	public void setConflictingOptions(
			List<BookDTVConflictingOptions> conflictingOptions) {
		this.conflictingOptions = conflictingOptions;
	}

	public String getIsStandard() {
		return isStandard;
	}

	public void setIsStandard(String isStandard) {
		this.isStandard = isStandard;
	}

	public String getNameIfNotselected() {
		return nameIfNotselected;
	}

	public void setNameIfNotselected(String nameIfNotselected) {
		this.nameIfNotselected = nameIfNotselected;
	}

	public String getIsInConflict() {
		return isInConflict;
	}

	public void setIsInConflict(String isInConflict) {
		this.isInConflict = isInConflict;
	}

	public RequiredOptionsDTV getRequiredOptions() {
		return requiredOptions;
	}

	public void setRequiredOptions(RequiredOptionsDTV requiredOptions) {
		this.requiredOptions = requiredOptions;
	}

	public List<BookOption> getRequiredByOptions() {
		return requiredByOptions;
	}

	public void setRequiredByOptions(List<BookOption> requiredByOptions) {
		this.requiredByOptions = requiredByOptions;
	}

	public List<BookValue> getBookValues() {
		return bookValues;
	}

	public void setBookValues(List<BookValue> bookValues) {
		this.bookValues = bookValues;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
