/*
 * Holds one auction type string, read from or written to the JSON key auctionType; any other keys
 * in incoming JSON are ignored.
 */
package com.privebex.android.truetarget.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AuctionTypeInfo implements Serializable {

	@JsonProperty("auctionType")
	protected String auctionType;
	
	public String getAuctionType() {
		return auctionType;
	}

	public void setAuctionType(String auctionType) {
		this.auctionType = auctionType;
	}
}
