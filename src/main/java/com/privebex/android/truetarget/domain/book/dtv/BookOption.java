package com.privebex.android.truetarget.domain.book.dtv;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Not Serializable. Every is_* flag is the raw JSON string, and callers compare text.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BookOption {
	
	/**
	 * Null when book_value is absent; nothing here defaults to an empty list.
	 */
	@JsonProperty("book_value")
	private List<BookValue> bookValues;
	
	@JsonProperty("vehicle_book_key")
	private String vehicleBookKey;
	
	@JsonProperty("is_enabled")
	private String isEnabled;
	
	@JsonProperty("is_default_equipment")
	private String isDefaultEquipment;
	
	@JsonProperty("is_in_conflict")
	private String isInConflict;
	
	@JsonProperty("is_standard")
	private String isStandard;
	
	@JsonProperty("is_required")
	private String isRequired;
	
	@JsonProperty("is_selected")
	private String isSelected;
	
	@JsonProperty("name")
	private String name;
	
	/**
	 * Included options nest as full BookOption objects, so the structure can recurse.
	 */
	@JsonProperty("included_options")
	private List<BookOption> includedOptions;
	
	/**
	 * These are typed lists here. BookDTVConflictingOptions maps the same required_* keys to plain
	 * strings.
	 */
	@JsonProperty("required_options")
	private List<RequiredOptions> requiredOptions;
	
	@JsonProperty("required_by_options")
	private List<RequiredByOptionsDTV> requiredByOptions;
	
	/**
	 * Conflicting options use BookDTVConflictingOptions, which nests itself rather than
	 * BookOption.
	 */
	@JsonProperty("conflicting_options")
	private List<BookDTVConflictingOptions> conflictingOptions;

	/**
	 * @return the vehicleBookKey
	 */
	public String getVehicleBookKey() {
		return vehicleBookKey;
	}

	/**
	 * @param vehicleBookKey the vehicleBookKey to set
	 */
	public void setVehicleBookKey(String vehicleBookKey) {
		this.vehicleBookKey = vehicleBookKey;
	}

	/**
	 * @return the isEnabled
	 */
	public String getIsEnabled() {
		return isEnabled;
	}

	/**
	 * @param isEnabled the isEnabled to set
	 */
	public void setIsEnabled(String isEnabled) {
		this.isEnabled = isEnabled;
	}

	/**
	 * @return the isDefaultEquipment
	 */
	public String getIsDefaultEquipment() {
		return isDefaultEquipment;
	}

	/**
	 * @param isDefaultEquipment the isDefaultEquipment to set
	 */
	public void setIsDefaultEquipment(String isDefaultEquipment) {
		this.isDefaultEquipment = isDefaultEquipment;
	}

	/**
	 * @return the isRequired
	 */
	public String getIsRequired() {
		return isRequired;
	}

	/**
	 * @param isRequired the isRequired to set
	 */
	public void setIsRequired(String isRequired) {
		this.isRequired = isRequired;
	}

	/**
	 * @return the includedOptions
	 */
	public List<BookOption> getIncludedOptions() {
		return includedOptions;
	}

	/**
	 * @param includedOptions the includedOptions to set
	 */
	public void setIncludedOptions(List<BookOption> includedOptions) {
		this.includedOptions = includedOptions;
	}

	/**
	 * @return the isSelected
	 */
	public String getIsSelected() {
		return isSelected;
	}

	/**
	 * @param isSelected the isSelected to set
	 */
	public void setIsSelected(String isSelected) {
		this.isSelected = isSelected;
	}

	/**
	 * @return the conflictingOptions
	 */
	public List<BookDTVConflictingOptions> getConflictingOptions() {
		return conflictingOptions;
	}

	/**
	 * @param conflictingOptions the conflictingOptions to set
	 */
	public void setConflictingOptions(
			List<BookDTVConflictingOptions> conflictingOptions) {
		this.conflictingOptions = conflictingOptions;
	}

	/**
	 * @return the isStandard
	 */
	public String getIsStandard() {
		return isStandard;
	}

	/**
	 * @param isStandard the isStandard to set
	 */
	public void setIsStandard(String isStandard) {
		this.isStandard = isStandard;
	}

	/**
	 * @return the isInConflict
	 */
	public String getIsInConflict() {
		return isInConflict;
	}

	/**
	 * @param isInConflict the isInConflict to set
	 */
	public void setIsInConflict(String isInConflict) {
		this.isInConflict = isInConflict;
	}

	/**
	 * @return the requiredOptions
	 */
	public List<RequiredOptions> getRequiredOptions() {
		return requiredOptions;
	}

	/**
	 * @param requiredOptions the requiredOptions to set
	 */
	public void setRequiredOptions(List<RequiredOptions> requiredOptions) {
		this.requiredOptions = requiredOptions;
	}

	/**
	 * @return the requiredByOptions
	 */
	public List<RequiredByOptionsDTV> getRequiredByOptions() {
		return requiredByOptions;
	}

	/**
	 * @param requiredByOptions the requiredByOptions to set
	 */
	public void setRequiredByOptions(List<RequiredByOptionsDTV> requiredByOptions) {
		this.requiredByOptions = requiredByOptions;
	}

	/**
	 * @return the bookValues
	 */
	public List<BookValue> getBookValues() {
		return bookValues;
	}

	/**
	 * @param bookValues the bookValues to set
	 */
	public void setBookValues(List<BookValue> bookValues) {
		this.bookValues = bookValues;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	

}
