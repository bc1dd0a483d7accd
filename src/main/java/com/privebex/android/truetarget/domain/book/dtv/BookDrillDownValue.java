/*
 * Jackson reads "name" and "vehicle_book_key" for each choice. The type has no annotated JSON name
 * and is filled through setType, so getType returns null until that stamp happens.
 */
package com.privebex.android.truetarget.domain.book.dtv;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * One choice of a book drill-down level. type is stamped by BookDrillDown as its key type plus
 * "_key", e.g. "trim_key".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BookDrillDownValue implements Serializable {

	@JsonProperty("name")
	private String name;

	@JsonProperty("vehicle_book_key")
	private String vehicleBookKey;

	private String type;

	public String getName() {
		return name;
	}

	public String getVehicleBookKey() {
		return vehicleBookKey;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
