/*
 * Names the filters an appraisal list offers, each with a display label, an optional description
 * and a flag. The first five constants use the one-argument constructor, so their flag is false,
 * and the last six set the flag true.
 */
package com.privebex.android.truetarget.domain;

public enum AppraisalFilterStatus {
	TRADE("Trade"),
	PURCHASE("Purchase"),
	CONSUMER("Consumer"),
	PENDING("Pending"),
	APPRAISED("Appraised"),
	MISSING_INFORMATION("Criteria Not Met", "Missing Information", true),
	READY("Ready To Send", "All criteria met", true),
	PENDING_RECOMMENDATION("Pending Recommendation", "Sent to central appraisal queue", true),
	IN_PROGRESS("In Progress", "central appraiser is evaluating", true),
	COMPLETE("Complete", "Recommendation provided", true),
	INELIGIBLE("Ineligible Vehicles", true)
	;
	
	private static AppraisalFilterStatus[] allValues = values();
	
	public final String filterLabel;
	
	private final String filterDescription;
	
	private final boolean isAppraisalCentralFilter;

	private AppraisalFilterStatus(String filterLabel) {
		this(filterLabel, null, false);
	}

	private AppraisalFilterStatus(String filterLabel, boolean isAppraisalCentralFilter) {
		this(filterLabel, null, isAppraisalCentralFilter);
	}

	/**
	 * The shorter constructors delegate here, passing null for a missing description and false for
	 * a missing flag.
	 */
	private AppraisalFilterStatus(String filterLabel, String filterDescription, boolean isAppraisalCentralFilter) {
		this.filterLabel = filterLabel;
		this.filterDescription = filterDescription;
		this.isAppraisalCentralFilter = isAppraisalCentralFilter;
	}

	public String getFilterLabel() {
		return filterLabel;
	}

	/**
	 * Null for the first five constants and for INELIGIBLE, so callers must handle null.
	 */
	public String getFilterDescription() {
		return filterDescription;
	}
	
	public boolean isAppraisalCentralFilter() {
		return isAppraisalCentralFilter;
	}
	
}
