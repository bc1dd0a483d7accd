/*
 * Lists the central appraisal states, each with the lowercase text that
 * CentralAppraisal.getCentralAppraisalState compares against its state string.
 */
package com.privebex.android.truetarget.domain;

public enum CentralAppraisalState {

	NONE("none"),
	ITEMS_MISSING("items_missing"),
	INELIGIBLE("ineligible"),
	READY("ready"),
	PENDING("pending"),
	IN_PROGRESS("in_progress"),
	COMPLETE("complete");

	private final String stateValue;
	/**
	 * Cached values() array; fromOrdinal indexes it by position 0 to 6 and throws
	 * ArrayIndexOutOfBoundsException outside that range.
	 */
	private static CentralAppraisalState[] allValues = values();

	private CentralAppraisalState(String stateValue) {
		this.stateValue = stateValue;
	}

	public String getStateValue() {
		return stateValue;
	}

	public static CentralAppraisalState fromOrdinal(int i) {
		return allValues[i];
	}
}
