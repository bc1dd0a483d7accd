/*
 * Each call builds one request on the inherited webService and turns the reply into a mail string,
 * an Authorization or a logout flag. Login assembles the user from several paths of the same reply
 * and copies the update and analytics flags onto the Authorization. Logout succeeds only when both
 * the backend call and the end-session request succeed.
 */
package com.privebex.android.truetarget.repository.web;

import android.content.Context;
import android.util.Log;

import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.domain.Authorization;
import com.privebex.android.truetarget.domain.Dealer;
import com.privebex.android.truetarget.domain.Message;
import com.privebex.android.truetarget.domain.PermissionSet;
import com.privebex.android.truetarget.domain.User;
import com.privebex.android.truetarget.domain.UserDealerPermission;
import com.privebex.android.truetarget.repository.UserRepository;
import com.privebex.android.truetarget.web.WebServiceRequest;
import com.privebex.android.truetarget.web.WebServiceResponse;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Backend login with the sign-in id token, e-mail look-up of a user name and logout. Login and
 * look-up are POSTs, which skip the session refresh that GETs run before a session exists.
 */
public class WebUserRepository extends WebRepository implements UserRepository {

	private static final String TAG = "WebUserRepository";

	public WebUserRepository(Context context) {
		super(context);
	}

	@Override
	public String getUserMail(String username, String baseUrl, String environment) {
		Log.v(TAG, "getUserMail Start");
		// Changes the base URL of this repository's webService, so later requests from it go there
		// as well.
		webService.setBaseUrl(baseUrl);
		WebServiceRequest request = new WebServiceRequest("user/email")
				.addParams("username", username, "environment", environment);
		WebServiceResponse response = webService.post(request);
		Log.v(TAG, "getUserMail End");
		// null means no response came, while "" means a response without an email.
		return response != null ? response.get("email", String.class, "") : null;
	}

	@Override
	public Authorization login(String idToken, String baseUrl, String environment) {
		Log.v(TAG, "login Start");
		webService.setBaseUrl(baseUrl);
		WebServiceRequest request = new WebServiceRequest("user/login")
				.addParams("id_token", idToken, "environment", environment);
		WebServiceResponse response = webService.post(request);
		if (response == null) {
			return Authorization.disallow(context.getString(R.string.login_token_msg_error));
		}

		User user = response.get("user", User.class);
		if (user == null) {
			List<Message> messages = response.getMessages();
			// A reply without a user is refused with the first server message, or with the generic
			// login error string when there are none.
			return messages.isEmpty() ? Authorization.disallow(context.getString(R.string.login_token_msg_error))
					: Authorization.disallow(messages.get(0));
		}
		// Each nested part has its own default, so a reply missing dealers or permissions still
		// gives empty lists and an empty PermissionSet rather than null.
		user.setDealers(response.get("user.dealers", new TypeReference<List<Dealer>>() { }, new ArrayList<Dealer>()));
		user.setPermissionSet(response.get("user.permissions", PermissionSet.class, new PermissionSet()));
		user.setUserDealerPermissions(response.get("user.user_dealer_permissions",
				new TypeReference<List<UserDealerPermission>>() { }, new ArrayList<UserDealerPermission>()));

		Authorization authorization = Authorization.allow(user);
		authorization.setUpdateRequired(response.get("update_required", Boolean.class, false));
		authorization.setUpdateSuggested(response.get("update_suggested", Boolean.class, false));
		// Unlike the two update flags, analytics defaults to true when the key is absent.
		authorization.setAnalyticsToProduction(response.get("use_production_analytics", Boolean.class, true));
		Log.v(TAG, "login End");
		return authorization;
	}

	/**
	 * Ends the backend session, then calls the identity provider's end-session endpoint.
	 */
	@Override
	public boolean logout(String logoutUrl) {
		Log.v(TAG, "logout Start");
		// The backend reply is checked only at the end, so the end-session request is sent even
		// when this POST fails.
		WebServiceResponse response = webService.post(new WebServiceRequest("user/logout"));
		boolean endedRemotely = false;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(logoutUrl).openConnection();
			// Any status below 400, such as 200 or 302, counts as ended; a connection error leaves
			// it false.
			endedRemotely = connection.getResponseCode() < 400;
			connection.disconnect();
		} catch (IOException e) {
			Log.e(TAG, "logout: " + e);
		}
		Log.v(TAG, "logout End");
		return response != null && endedRemotely;
	}
}
