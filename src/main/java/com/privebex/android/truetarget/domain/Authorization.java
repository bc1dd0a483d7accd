/*
 * Carries the outcome of an authorization check, built through the static factories. allow stores
 * the user with no reason, and disallow stores a reason message with no user. The update flags
 * start false and the production-analytics flag starts true. Every field, including allowed, user
 * and reason, can still be changed afterwards through its setter.
 */
package com.privebex.android.truetarget.domain;

public class Authorization {
	
	private boolean allowed;
	private boolean updateRequired = false;
	private boolean updateSuggested = false;
	private User user;
	private Message reason;
	/**
	 * Defaults to true; written only by setAnalyticsToProduction and read by
	 * useProductionAnalytics.
	 */
	private boolean useProductionAnalytics = true;
	
	public static Authorization allow(User user) {
		Authorization authorization = new Authorization();
		authorization.allowed = true;
		authorization.user = user;
		authorization.reason = null;
		return authorization;
	}
	
	public static Authorization disallow(Message reason) {
		Authorization authorization = new Authorization();
		authorization.allowed = false;
		authorization.user = null;
		authorization.reason = reason;
		return authorization;
	}

    /**
     * Wraps plain error text in a Message of type 'error' and passes it to disallow(Message).
     */
    public static Authorization disallow(String error) {
        Message message = new Message();
        message.setType("error");
        message.setValue(error);
        return disallow(message);
    }

	public boolean isAllowed() {
		return allowed;
	}
	public void setAllowed(boolean allowed) {
		this.allowed = allowed;
	}
	public User getUser() {
		return user;
	}
	public void setUser(User user) {
		this.user = user;
	}
	public Message getReason() {
		return reason;
	}
	public void setReason(Message reason) {
		this.reason = reason;
	}
	public boolean isUpdateRequired() {return updateRequired;}
	public void setUpdateRequired(boolean updateRequired) {this.updateRequired = updateRequired;}
	public boolean isUpdateSuggested() { return updateSuggested;}
	public void setUpdateSuggested(boolean updateSuggested) {this.updateSuggested = updateSuggested;}
	public void setAnalyticsToProduction(boolean useProductionAnalytics) {this.useProductionAnalytics = useProductionAnalytics;}
	public boolean useProductionAnalytics() {return this.useProductionAnalytics;}
}
