/*
 * Fetches the generic vehicle color list from the web service and maps the "generic_colors" field
 * of the reply to VehicleGenericColor objects. It uses the webService field inherited from
 * WebRepository, which the Context-taking constructor passes up to set.
 */
package com.privebex.android.truetarget.repository.web;

import android.content.Context;
import android.util.Log;

import com.privebex.android.truetarget.domain.options.VehicleGenericColor;
import com.privebex.android.truetarget.repository.RemoteVehicleGenericColorRepository;
import com.privebex.android.truetarget.web.WebServiceRequest;
import com.privebex.android.truetarget.web.WebServiceResponse;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

public class WebVehicleGenericColorRepository extends WebRepository implements RemoteVehicleGenericColorRepository {

	private static final String TAG = "WebVehicleGenericColorR";

	public WebVehicleGenericColorRepository(Context context) {
		super(context);
	}

	/**
	 * Returns null when no response arrived.
	 */
	@Override
	public List<VehicleGenericColor> getGenericColors() {
		Log.v(TAG, "getGenericColors Start");
		WebServiceRequest request = new WebServiceRequest("generic_colors");
		request.setIsNewUrlVersion(true);
		// The response is handed to the caller's null check below, so a failed request gives null,
		// never an empty list.
		WebServiceResponse response = webService.get(request, true);
		Log.v(TAG, "getGenericColors End");
		// The anonymous TypeReference subclass keeps the full List<VehicleGenericColor> type at
		// run time, so Jackson builds typed list elements.
		return response != null
				? response.get("generic_colors", new TypeReference<List<VehicleGenericColor>>() { })
				: null;
	}
}
