/*
 * Holds one bid type string mapped to the JSON key bidType; unknown keys in incoming JSON are
 * ignored.
 */
package com.privebex.android.truetarget.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BidTypeInfo implements Serializable {

	@JsonProperty("bidType")
	protected String bidType;
	
	public String getBidType() {
		return bidType;
	}

	public void setBidType(String bidType) {
		this.bidType = bidType;
	}
}
