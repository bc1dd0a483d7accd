/*
 * Looks up location details for a postal code by GETting country/<country>/postalCode/<code> from
 * the "location" service and parsing the body with IIMBaseHelper; it returns null when no response
 * comes back.
 */
package com.privebex.android.truetarget.repository.web;

import android.content.Context;

import com.privebex.android.helper.iimHelper.IIMBaseHelper;
import com.privebex.android.truetarget.domain.location.Location;
import com.privebex.android.truetarget.repository.RemoteLocationRepository;
import com.privebex.android.truetarget.web.WebServiceRequest;
import com.privebex.android.truetarget.web.WebServiceResponse;

public class WebLocationRepository extends WebRepository implements RemoteLocationRepository {
    public WebLocationRepository(Context context) {
        super(context);
    }

    @Override
    public Location getPostalCodeDetails(String country, String postalCode) {
        // Values go into the path as given, with no encoding, so "CA" and "M5V" give
        // country/CA/postalCode/M5V.
        String locationEndPoint = String.format("country/%s/postalCode/%s", country, postalCode);
        WebServiceRequest webServiceRequest = new WebServiceRequest(locationEndPoint, "location");
        WebServiceResponse webServiceResponse = webService.get(webServiceRequest, true);
        if (webServiceResponse != null) {
            return IIMBaseHelper.parseLocationResponse(webServiceResponse.getContent());
        }

        return null;
    }
}
