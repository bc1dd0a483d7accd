/*
 * Plain holder for a session id together with the user id and dealer id it belongs to.
 */
package com.privebex.android.truetarget.domain;

public class Session {

	private String eid;
	private String userEid;
	private String dealerEid;

	public String getEid() {
		return eid;
	}

	public void setEid(String eid) {
		this.eid = eid;
	}

	public String getUserEid() {
		return userEid;
	}

	/**
	 * The parameter is named partnerEid, but its value is stored as userEid and read back by
	 * getUserEid.
	 */
	public void setUserEid(String partnerEid) {
		this.userEid = partnerEid;
	}

	public String getDealerEid() {
		return dealerEid;
	}

	public void setDealerEid(String dealerEid) {
		this.dealerEid = dealerEid;
	}

}
