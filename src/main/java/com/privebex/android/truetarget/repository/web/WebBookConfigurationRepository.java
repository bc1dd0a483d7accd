/*
 * Pushes one vehicle's book configuration to the server and returns the configuration the server
 * sends back. The URL names the vehicle and the configuration's original data source by encoded
 * eid. The configuration's keys and options go along as request parameters, and the caller chooses
 * POST or PUT.
 */
package com.privebex.android.truetarget.repository.web;

import android.content.Context;
import android.util.Log;

import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.privebex.android.truetarget.domain.book.dtv.BookConfiguration;
import com.privebex.android.truetarget.repository.RemoteBookConfigurationRepository;
import com.privebex.android.truetarget.web.WebServiceRequest;
import com.privebex.android.truetarget.web.WebServiceResponse;
import com.fasterxml.jackson.core.type.TypeReference;

public class WebBookConfigurationRepository extends WebRepository implements RemoteBookConfigurationRepository {

    private static final String TAG = "WebBookConfigurationRep";

    public WebBookConfigurationRepository(Context context) {
        super(context);
    }

    @Override
    public BookConfiguration syncBookConfigurations(AuctionVehicle vehicle, BookConfiguration configuration, boolean isPost) {
        Log.v(TAG, "syncBookConfigurations Start");
        WebServiceRequest request = new WebServiceRequest("physical_auction_vehicle/" +
                encodeEid(vehicle.getEid()) + "/book_configuration/" +
                encodeEid(configuration.getOriginalDataSourceEid()));
        request.setIsNewUrlVersion(true);
        // Only a source equal to "kbb", in any letter case, adds trim_key, so "KBB" and "kbb" both
        // do. getSource must not be null, or this call throws a NullPointerException.
        if(configuration.getSource().equalsIgnoreCase("kbb")) {
            request.addParams("trim_key", configuration.getTrimKey());
        }
        request.addParams("region", configuration.getRegion())
            .addParams("options", configuration.getOptions())
            .addParams("style_key", configuration.getStyleKey())
            .addParams("series_key", configuration.getSeriesKey())
            .addParams("engine_key", configuration.getEngineKey())
            .addParams("drivetrain_key", configuration.getDrivetrainKey())
            .addParams("transmission_key", configuration.getTransmissionKey())
            .addParams("model_key", configuration.getModelKey());

        WebServiceResponse response;
        // isPost true sends a POST and false sends a PUT, to the same URL and with the same
        // parameters.
        if(isPost) {
            response = webService.post(request, true);
        } else {
            response = webService.put(request, true);
        }

        if(response != null) {
            return response.get("book_configuration", new TypeReference<BookConfiguration>() {});
        }
        return null;
    }
}
