/*
 * Declares user account operations for a dealerEid: fetching a user's mail from credentials,
 * logging in to get an Authorization, and logging out.
 */
package com.privebex.android.truetarget.repository;

import com.privebex.android.truetarget.domain.Authorization;

/**
 * Repository interface for user operations.
 */
public interface UserRepository {

	public String getUserMail(String dealerEid, String username, String password);

	public Authorization login(String dealerEid, String username,
			String password);

	public boolean logout(String dealerEid);

}
