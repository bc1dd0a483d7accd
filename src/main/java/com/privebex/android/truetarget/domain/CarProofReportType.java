/*
 * Enumerates four requestable report types, each pairing a numeric type id with a string resource
 * label that is resolved through the application context on every call.
 */
package com.privebex.android.truetarget.domain;

import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.TrueTargetApplication;

/**
 * Represents one of the 4 report types that a user can request.
 */
public enum CarProofReportType {

	CLAIMS(4, R.string.claims),
	CLAIMS_BC(9, R.string.claims_bc),
	VERIFIED(2, R.string.verified),
	VERIFIED_BC(3, R.string.verified_bc);
	
	/**
	 * Cached once because values() builds a new array per call; fromOrdinal takes a position 0 to
	 * 3, not a type id, so fromOrdinal(4) throws ArrayIndexOutOfBoundsException rather than
	 * returning CLAIMS.
	 */
	private static CarProofReportType[] allValues = values();
	
	private int typeId;
	private final int labelId;
	
	private CarProofReportType(int typeId, int labelId) {
		this.typeId = typeId;
		this.labelId = labelId;
	}
	
	public int getTypeId() {
		return typeId;
	}
	
	public String getCarProofReportLabel(){
		return TrueTargetApplication.getContext().getString(labelId);
	}
	
	public static CarProofReportType fromOrdinal(int i) {
		return allValues[i];
	}
	
}
