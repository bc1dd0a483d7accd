package com.privebex.android.truetarget.domain.book.dtv;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * Unknown JSON keys are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BookDrillDown implements Serializable{

	@JsonProperty("key_type")
	private String keyType;
	
	@JsonProperty("selected_key")
	private String selectedKey;
	
	/**
	 * JSON "values" maps to a field named bookValues.
	 */
	@JsonProperty("values")
	private List<BookDrillDownValue> bookValues;

	@JsonProperty("description")
	private String description;
	
	/**
	 * @return the keyType
	 */
	public String getKeyType() {
		return keyType;
	}

	/**
	 * @param keyType the keyType to set
	 */
	public void setKeyType(String keyType) {
		this.keyType = keyType;
	}

	/**
	 * @return the selectedKey
	 */
	public String getSelectedKey() {
		return selectedKey;
	}

	/**
	 * @param selectedKey the selectedKey to set
	 */
	public void setSelectedKey(String selectedKey) {
		this.selectedKey = selectedKey;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the bookValues
	 */
	public List<BookDrillDownValue> getBookValues() {
		// The getter stamps each value's type as keyType + "_key" on every call, for example
		// "make" gives "make_key" and a null keyType gives "null_key". It throws if values was
		// never set.
		for(BookDrillDownValue val : bookValues){			
			val.setType(keyType+"_key");
		}
		return bookValues;
	}

	/**
	 * @param bookValues the bookValues to set
	 */
	public void setBookValues(List<BookDrillDownValue> bookValues) {
		this.bookValues = bookValues;
	}
		
}
