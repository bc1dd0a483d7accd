/*
 * Posts one user's acceptance of the terms through the inherited webService. The single method
 * builds the request from the user eid and reads back the user key of the reply.
 */
package com.privebex.android.truetarget.repository.web;

import android.content.Context;
import android.util.Log;

import com.privebex.android.truetarget.domain.User;
import com.privebex.android.truetarget.web.WebServiceRequest;
import com.privebex.android.truetarget.web.WebServiceResponse;

public class WebTermsAndConditionsRepository extends WebRepository {

	private static final String TAG = "WebTermsAndConditionsR";

	public WebTermsAndConditionsRepository(Context context) {
		super(context);
	}

	/**
	 * Returns the user as the server holds it after the acceptance, or null when no response
	 * arrived.
	 */
	public User acceptTermsAndConditions(String userEid) {
		Log.v(TAG, "acceptTermsAndConditions Start");
		// The eid travels as a request param, not in the path as the dealer-scoped calls do.
		WebServiceRequest request = new WebServiceRequest("user/accept_terms")
				.addParams("user_eid", userEid, "_submitted", 1);
		WebServiceResponse response = webService.post(request);
		Log.v(TAG, "acceptTermsAndConditions End");
		return response != null ? response.get("user", User.class) : null;
	}
}
