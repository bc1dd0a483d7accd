package com.privebex.android.truetarget.domain.book.dtv;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Not Serializable, unlike BookConfiguration and BookDTVConflictingOptions. Unknown JSON keys are
 * ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BookDriveTrain {
	
	/**
	 * The JSON key book_value binds through this field's annotation. The accessors are named
	 * getBookValues and setBookValue, so their names do not match each other.
	 */
	@JsonProperty("book_value")
	private List<BookValue> bookValue;
	
	@JsonProperty("name")
	private String name;
	
	@JsonProperty("vehicle_book_key")
	private String vehicleBookKey;

	/**
	 * The flags stay raw JSON strings, with no boolean parsing.
	 */
	@JsonProperty("is_standard")
	private String isStandard;
	
	@JsonProperty("is_default_equipment")
	private String isDefaultEquipment;
	
	@JsonProperty("is_selected")
	private String isSelected;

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

	/**
	 * @return the bookValue
	 */
	public List<BookValue> getBookValues() {
		return bookValue;
	}

	/**
	 * @param bookValue the bookValue to set
	 */
	public void setBookValue(List<BookValue> bookValue) {
		this.bookValue = bookValue;
	}

}
