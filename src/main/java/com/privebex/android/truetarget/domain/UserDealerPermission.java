/*
 * Holds one dealer EID and the book permission names granted for it, read from JSON "dealer_eid"
 * and "books"; User.hasBookPermission matches these against the selected dealer.
 */
package com.privebex.android.truetarget.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserDealerPermission {

	@JsonProperty("dealer_eid")
	private String dealerEid;
	
	@JsonProperty("books")
	private List<String> bookPermissions;

	public String getDealerEid() {
		return dealerEid;
	}

	public void setDealerEid(String dealerEid) {
		this.dealerEid = dealerEid;
	}

	/**
	 * Returns the stored list itself, which stays null when the JSON carried no "books" entry.
	 */
	public List<String> getBookPermissions() {
		return bookPermissions;
	}

	public void setBookPermissions(List<String> bookPermissions) {
		this.bookPermissions = bookPermissions;
	}
	
}
