/*
 * Fetches the list of original data sources from the original_data_sources service, using the
 * newer URL scheme. It returns the parsed list, or null when the service gives no response.
 */
package com.privebex.android.truetarget.repository.web;

import android.content.Context;
import android.util.Log;

import com.privebex.android.truetarget.domain.OriginalDataSource;
import com.privebex.android.truetarget.repository.RemoteOriginalDataSourceRepository;
import com.privebex.android.truetarget.web.WebServiceRequest;
import com.privebex.android.truetarget.web.WebServiceResponse;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

public class WebOriginalDataSourceRepository extends WebRepository implements RemoteOriginalDataSourceRepository {

	private static final String TAG = "WebOriginalDataSourceR";

	public WebOriginalDataSourceRepository(Context context) {
		super(context);
	}

	@Override
	public List<OriginalDataSource> getOriginalDataSource() {

		Log.v(TAG, "getOriginalDataSource Start");

        WebServiceRequest request = new WebServiceRequest("original_data_sources");
        // The request has to use the newer URL version for this service.
        request.setIsNewUrlVersion(true);

		WebServiceResponse response = webService.get(request, true);

		if (response != null) {
            return response.get("original_data_sources",
                    new TypeReference<List<OriginalDataSource>>() { });
        }

		// A null result, rather than an empty list, marks a failed call, so callers have to check
		// for null.
		return null;
	}

}
