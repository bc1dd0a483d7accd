/*
 * Models the central appraisal of one vehicle, stored in the central_appraisal table. It holds the
 * JSON-mapped state string, flags and lists of missing items and ineligibility reasons, plus
 * appraiser, price, recommendation-date and transfer details. The state is kept as the raw string
 * received, and getCentralAppraisalState turns it into a CentralAppraisalState by comparing it
 * with each constant's state value, falling back to NONE. Transfer acceptance is likewise a raw
 * String that isTransferAccepted reads as a flag. vehicleEid is both the foreign key and a sync
 * key and links the appraisal to its vehicle.
 */
package com.privebex.android.truetarget.domain;

import com.privebex.android.database.annotation.ForeignKey;
import com.privebex.android.database.annotation.PrimaryKey;
import com.privebex.android.database.annotation.SyncKey;
import com.privebex.android.database.annotation.Table;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Unknown JSON keys are skipped instead of failing deserialization.
 */
@Table("central_appraisal")
@JsonIgnoreProperties(ignoreUnknown = true)
public class CentralAppraisal {

	@PrimaryKey
	private Long id;

	@ForeignKey
	@SyncKey
	private String vehicleEid;

	@JsonProperty("appraisal_central_state")
	private String state;

	@JsonProperty("enabled")
	private boolean enabled;

	@JsonProperty("modified")
	private boolean modified;

	@JsonProperty("expired")
	private boolean expired;

	@JsonProperty("mode")
	private String mode;

	/**
	 * Starts as an empty list, so getMissingItems returns an empty list rather than null when the
	 * JSON lacks the key; only setMissingItems(null) can make it null.
	 */
	@JsonProperty("missing_items")
	private List<String> missingItems = new ArrayList<String>();

	/**
	 * Same empty-list default as missingItems, filled from the "ineligible" key.
	 */
	@JsonProperty("ineligible")
	private List<String> ineligibleReasons = new ArrayList<String>();

	private String appraiserUsername;

	private String appraiserNickname;

	private String eid;

	/**
	 * This field and appraisalTurnaroundTime are ints that default to 0 when never set, so an
	 * unset value reads the same as an explicit 0.
	 */
	private int price;

	private Date recommendationRequestDate;
	private Date recommendationStartDate;
	private Date recommendationResponseDate;
	private int appraisalTurnaroundTime;
	/**
	 * Kept as a String; isTransferAccepted counts only the exact text "1" as accepted.
	 */
	private String transferAccepted;
	private String transferStore;
	private String recommendationNotes;
	private String dealerEid;
	private String salespersonEid;
	private String createdByUserEid;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getVehicleEid() {
		return vehicleEid;
	}

	public void setVehicleEid(String vehicleEid) {
		this.vehicleEid = vehicleEid;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public boolean isExpired() {
		return expired;
	}

	public void setExpired(boolean expired) {
		this.expired = expired;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public List<String> getMissingItems() {
		return missingItems;
	}

	public void setMissingItems(List<String> missingItems) {
		this.missingItems = missingItems;
	}

	public List<String> getIneligibleReasons() {
		return ineligibleReasons;
	}

	public void setIneligibleReasons(List<String> ineligibleReasons) {
		this.ineligibleReasons = ineligibleReasons;
	}

	public String getAppraiserUsername() {
		return appraiserUsername;
	}

	public void setAppraiserUsername(String appraiserUsername) {
		this.appraiserUsername = appraiserUsername;
	}

	public String getAppraiserNickname() {
		return appraiserNickname;
	}

	public void setAppraiserNickname(String appraiserNickname) {
		this.appraiserNickname = appraiserNickname;
	}

	public String getEid() {
		return eid;
	}

	public void setEid(String eid) {
		this.eid = eid;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public Date getRecommendationRequestDate() {
		return recommendationRequestDate;
	}

	public void setRecommendationRequestDate(Date recommendationRequestDate) {
		this.recommendationRequestDate = recommendationRequestDate;
	}

	public Date getRecommendationStartDate() {
		return recommendationStartDate;
	}

	public void setRecommendationStartDate(Date recommendationStartDate) {
		this.recommendationStartDate = recommendationStartDate;
	}

	public Date getRecommendationResponseDate() {
		return recommendationResponseDate;
	}

	public void setRecommendationResponseDate(Date recommendationResponseDate) {
		this.recommendationResponseDate = recommendationResponseDate;
	}

	public int getAppraisalTurnaroundTime() {
		return appraisalTurnaroundTime;
	}

	public void setAppraisalTurnaroundTime(int appraisalTurnaroundTime) {
		this.appraisalTurnaroundTime = appraisalTurnaroundTime;
	}

	/**
	 * Returns true only for exactly "1"; null, "0", "true" and " 1" all give false, while
	 * getTransferAccepted still returns the raw text.
	 */
	public boolean isTransferAccepted() {
		return transferAccepted != null && transferAccepted.equals("1");
	}

	public String getTransferAccepted() {
		return transferAccepted;
	}

	public void setTransferAccepted(String transferAccepted) {
		this.transferAccepted = transferAccepted;
	}

	public String getTransferStore() {
		return transferStore;
	}

	public void setTransferStore(String transferStore) {
		this.transferStore = transferStore;
	}

	public String getRecommendationNotes() {
		return recommendationNotes;
	}

	public void setRecommendationNotes(String recommendationNotes) {
		this.recommendationNotes = recommendationNotes;
	}

	public CentralAppraisalState getCentralAppraisalState() {
		// Iterate over the CentralAppraisalState enums and return one that has
		// a state value that matches 'state'.
		for (CentralAppraisalState appraisalState : CentralAppraisalState.values()) {
			// equals is called on the constant's non-null value with state as the argument, so a
			// null state matches nothing and falls through to NONE instead of throwing. Matching
			// is case-sensitive: "ready" gives READY, but "Ready" gives NONE.
			if (appraisalState.getStateValue().equals(state)) {
				return appraisalState;
			}
		}
		// If none was found, return NONE
		return CentralAppraisalState.NONE;
	}

	/**
	 * @return the dealerEid
	 */
	public String getDealerEid() {
		return dealerEid;
	}

	/**
	 * @param dealerEid the dealerEid to set
	 */
	public void setDealerEid(String dealerEid) {
		this.dealerEid = dealerEid;
	}

	/**
	 * @return the createdByUserEid
	 */
	public String getCreatedByUserEid() {
		return createdByUserEid;
	}

	/**
	 * @param createdByUserEid the createdByUserEid to set
	 */
	public void setCreatedByUserEid(String createdByUserEid) {
		this.createdByUserEid = createdByUserEid;
	}

	/**
	 * @return the salespersonEid
	 */
	public String getSalespersonEid() {
		return salespersonEid;
	}

	/**
	 * @param salespersonEid the salespersonEid to set
	 */
	public void setSalespersonEid(String salespersonEid) {
		this.salespersonEid = salespersonEid;
	}
}
