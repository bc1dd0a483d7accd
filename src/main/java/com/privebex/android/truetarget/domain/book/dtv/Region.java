/*
 * Holds a region's key and display text. The JSON keys are key and display, while the Java fields
 * and accessors use the regionKey and regionDisplay names.
 */
package com.privebex.android.truetarget.domain.book.dtv;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Region {

	@JsonProperty("key")
	private String regionKey;
	@JsonProperty("display")
	private String regionDisplay;

	public String getRegionKey() {
		return regionKey;
	}

	public void setRegionKey(String regionKey) {
		this.regionKey = regionKey;
	}

	public String getRegionDisplay() {
		return regionDisplay;
	}

	public void setRegionDisplay(String regionDisplay) {
		this.regionDisplay = regionDisplay;
	}

}
