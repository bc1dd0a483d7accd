/*
 * Looks up a postal code by sending it as the "zip" query parameter. The raw JSON tree of the
 * reply is returned, or null when no response comes back.
 */
package com.privebex.android.truetarget.repository.web;

import android.content.Context;

import com.privebex.android.truetarget.repository.RemoteZipValidationRepository;
import com.privebex.android.truetarget.web.WebServiceRequest;
import com.privebex.android.truetarget.web.WebServiceResponse;
import com.fasterxml.jackson.databind.JsonNode;

public class WebZipValidationRepository extends WebRepository
										implements RemoteZipValidationRepository
{
	public WebZipValidationRepository( Context context ) {
		super( context );
	}

	@Override
	public JsonNode validateZip( String zip ) {
		WebServiceRequest request =
				new WebServiceRequest( "postal_code/lookup_address.json" )
					.addParams( "zip", zip );
		// Uses the single-argument get and does not set the new URL version, unlike the wish-list
		// calls.
		WebServiceResponse response = webService.get( request );
		
		return response != null ? response.getContent() : null;
	}
}
