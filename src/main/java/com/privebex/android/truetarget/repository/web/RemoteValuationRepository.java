/*
 * Fetches and saves book valuations per source through two request families. The dtv/ paths serve
 * a Vehicle identified by its eid, and valuation/dtv serves an AuctionVehicle identified by vin,
 * dealer eid and mileage. Each method builds a WebServiceRequest and sends it with webService.get,
 * saves included. The JSON node for the source is then stored on the vehicle as a ValuationJson.
 * The save methods share setValuation or setAuctionVehicleValuation, and the auction variant also
 * stamps a sync date. Each method returns whether a usable response arrived.
 */
package com.privebex.android.truetarget.repository.web;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.domain.book.dtv.BookConfiguration;
import com.privebex.android.truetarget.domain.book.dtv.BookDrillDownValue;
import com.privebex.android.truetarget.domain.book.dtv.Valuation;
import com.privebex.android.truetarget.domain.book.dtv.ValuationJson;
import com.privebex.android.truetarget.repository.RemoteBookValuationRepository;
import com.privebex.android.truetarget.web.WebServiceRequest;
import com.privebex.android.truetarget.web.WebServiceResponse;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class RemoteValuationRepository extends WebRepository implements RemoteBookValuationRepository {

    private static final String TAG = "RemoteValuationRepo";

    public RemoteValuationRepository(Context context) {
        super(context);
    }

    /**
     * Requests several sources in one call and joins their names with commas, so ["kbb","nada"] is
     * sent as "kbb,nada". getEidParam supplies the parameter name for the vehicle's eid. The
     * method returns true whenever any response arrives, even when no source node was present.
     */
    @Override
    public boolean getValuations(Vehicle vehicle, List<String> sources) {
        Log.v(TAG, "getValuations Start");
        WebServiceRequest wst = new WebServiceRequest("dtv/valuations")
                .addParams(getEidParam(vehicle), vehicle.getEid())
                .addParams("sources", TextUtils.join(",", sources));
        WebServiceResponse res = webService.get(wst);
        boolean bookValuationRepoSuccess = false;
        if (res != null) {
            // The loop covers every source from Valuation.allSources(), not only the requested
            // ones, so any of those the response carries is stored. Absent or JSON-null nodes
            // leave the vehicle's existing valuation for that source untouched.
            for (String source : Valuation.allSources()) {
                JsonNode node = res.get(source);
                if (node != null && !node.isNull()) {
                    try {
                        vehicle.setValuation(source, new ValuationJson(source, node.toString()));
                    } catch (OutOfMemoryError e) {
                        Log.e(TAG, "OutOfMemoryError: " + e);
                    }
                }
            }
            bookValuationRepoSuccess = true;
        }
        Log.v(TAG, "getValuations End");
        return bookValuationRepoSuccess;
    }

    /**
     * Fetches one source for an auction vehicle. When the response has a usable node for that
     * source, the method stores it and stamps the sync date with the current time. As in
     * getValuations, any non-null response yields true, even without a node.
     */
    @Override
    public boolean getAuctionValuationsByVin(AuctionVehicle auctionVehicle, String source) {
        Log.v(TAG, "getAuctionValuationsByVin start");
        WebServiceRequest wst = new WebServiceRequest("valuation/dtv")
            .addParams("vin", auctionVehicle.getVin())
            .addParams("source", source)
            .addParams("dealer_eid", auctionVehicle.getDealerEid())
            .addParams("mileage", auctionVehicle.getMileage());

        WebServiceResponse res = webService.get(wst);
        boolean bookValuationRepoSuccess = false;

        if (res != null) {
            JsonNode node = res.get(source);
            if (node != null && !node.isNull()) {
                try {
                    auctionVehicle.setValuation(source, new ValuationJson(source, node.toString()));
                    auctionVehicle.setBookValuationSyncDate(new Date());
                } catch (OutOfMemoryError e) {
                    Log.e(TAG, "OutOfMemoryError: " + e);
                }
            }
            bookValuationRepoSuccess = true;
        }
        Log.v(TAG, "getAuctionValuationsByVin End");
        return bookValuationRepoSuccess;
    }

    /**
     * Sends the selected drill-down keys for an auction vehicle together with its identifying
     * parameters. setAuctionVehicleValuation then stores the returned valuation.
     */
    @Override
    public boolean saveStyleByVin(ArrayList<BookDrillDownValue> book, AuctionVehicle auctionVehicle, String source) {
        Log.v(TAG, "saveStyle Start");
        WebServiceRequest wst = new WebServiceRequest("valuation/dtv")
            .addParams("vin", auctionVehicle.getVin())
            .addParams("source", source)
            .addParams("dealer_eid", auctionVehicle.getDealerEid())
            .addParams("mileage", auctionVehicle.getMileage());

        // style_key, trim_key and model_key are always forwarded, and series_key only when the
        // source is not nada in any letter case. Every other type is dropped. For example, types
        // style_key, series_key and engine_key with source "NADA" send only style_key. Each entry
        // needs a non-null type because equals is called on it.
        for (BookDrillDownValue bdkv : book) {
            if (bdkv.getType().equals("style_key")) {
                wst.addParams(bdkv.getType(), bdkv.getVehicleBookKey());
            }
            else if (bdkv.getType().equals("series_key") && !(source.equalsIgnoreCase("nada"))) {
                wst.addParams(bdkv.getType(), bdkv.getVehicleBookKey());
            }
            else if (bdkv.getType().equals("trim_key") || bdkv.getType().equals("model_key")) {
                wst.addParams(bdkv.getType(), bdkv.getVehicleBookKey());
            }
        }
        boolean bookValuationRepoSuccess = setAuctionVehicleValuation(auctionVehicle, source, wst);
        Log.v(TAG, "saveStyle End");
        return bookValuationRepoSuccess;
    }

    /**
     * diff must hold lists for "options", "drivetrain_key", "engine_key" and "transmission_key".
     * The vehicle must already hold a valuation for source because its trim key is read. A missing
     * list or valuation throws NullPointerException.
     */
    @Override
    public boolean saveEquipmentByVin(String source, HashMap<String, ArrayList<String>> diff, AuctionVehicle vehicle) {
        Log.v(TAG, "saveEquipment Start");
        WebServiceRequest wst = new WebServiceRequest("valuation/dtv")
            .addParams("vin", vehicle.getVin())
            .addParams("source", source)
            .addParams("dealer_eid", vehicle.getDealerEid())
            .addParams("mileage", vehicle.getMileage())

            .addParams("options", TextUtils.join(",", diff.get("options")))
            .addParams("trim_key", vehicle.getValuation(source).getTrimKey());

        // Each single-choice key sends only the first value of its list, and an empty list leaves
        // the parameter out. For example, engine_key ["E2","E1"] sends engine_key=E2.
        List<String> single_keys = Arrays.asList(new String[]{"drivetrain_key", "engine_key", "transmission_key"});
        for (String single_key : single_keys) {
            ArrayList<String> values = diff.get(single_key);
            if (!values.isEmpty()) {
                wst.addParams(single_key, values.get(0));
            }
        }
        boolean bookValuationRepoSuccess = setAuctionVehicleValuation(vehicle, source, wst);
        Log.v(TAG, "saveEquipment End");
        return bookValuationRepoSuccess;
    }

    /**
     * Sends a complete stored configuration. Each key is added only when it is non-null and
     * non-empty, series_key is skipped for nada, and model_key follows addModelKey. The
     * configuration's source also selects which node of the response is stored.
     */
    @Override
    public boolean saveConfigurationByVin(AuctionVehicle auctionVehicle, BookConfiguration configuration) {
        Log.v(TAG, "saveConfigurationByVin Start");
        WebServiceRequest wst = new WebServiceRequest("valuation/dtv")
                .addParams("vin", auctionVehicle.getVin())
                .addParams("source", configuration.getSource())
                .addParams("dealer_eid", auctionVehicle.getDealerEid())
                .addParams("mileage", auctionVehicle.getMileage())
                .addParams("options", configuration.getOptions());

        if (configuration.getStyleKey() != null && configuration.getStyleKey().length() > 0) {
            wst.addParams("style_key", configuration.getStyleKey());
        }
        if (configuration.getSeriesKey() != null && configuration.getSeriesKey().length() > 0) {
            if (!(configuration.getSource().equalsIgnoreCase("nada"))) {
                wst.addParams("series_key", configuration.getSeriesKey());
            }
        }
        if (configuration.getTrimKey() != null && configuration.getTrimKey().length() > 0) {
            wst.addParams("trim_key", configuration.getTrimKey());
        }
        addModelKey(wst, configuration);
        if (configuration.getDrivetrainKey() != null && configuration.getDrivetrainKey().length() > 0) {
            wst.addParams("drivetrain_key", configuration.getDrivetrainKey());
        }
        if (configuration.getEngineKey() != null && configuration.getEngineKey().length() > 0) {
            wst.addParams("engine_key", configuration.getEngineKey());
        }
        if (configuration.getTransmissionKey() != null && configuration.getTransmissionKey().length() > 0) {
            wst.addParams("transmission_key", configuration.getTransmissionKey());
        }

        boolean bookValuationRepoSuccess = setAuctionVehicleValuation(auctionVehicle, configuration.getSource(), wst);

        Log.v(TAG, "saveConfigurationByVin End");
        return bookValuationRepoSuccess;
    }

    /**
     * For kbb in any letter case, model_key goes out only when a non-empty trim key is also
     * present. Other sources send it whenever it is set. For example, source "KBB" with model key
     * "M1" and an empty trim key sends no model_key, while source "nada" with the same keys sends
     * model_key=M1.
     */
    void addModelKey(WebServiceRequest wst, BookConfiguration configuration) {
        String modelKey = configuration.getModelKey();
        if (modelKey != null && modelKey.length() > 0) {
            if (configuration.getSource().equalsIgnoreCase("kbb")) {
                String trimKey = configuration.getTrimKey();
                if (trimKey != null && trimKey.length() > 0) {
                    wst.addParams("model_key", modelKey);
                }
            }
            else {
                wst.addParams("model_key", modelKey);
            }
        }
    }

    /**
     * This is the Vehicle counterpart of saveStyleByVin. It forwards every drill-down entry
     * unfiltered to dtv/post_style and stores the result without a sync date.
     */
    @Override
    public boolean saveStyle(ArrayList<BookDrillDownValue> book, Vehicle vehicle, String source) {
        Log.v(TAG, "saveStyle Start");
        WebServiceRequest wst = new WebServiceRequest("dtv/post_style")
            .addParams(getEidParam(vehicle), vehicle.getEid())
            .addParams("source", source);

        for (BookDrillDownValue bdkv : book) {
            wst.addParams(bdkv.getType(), bdkv.getVehicleBookKey());
        }

        boolean bookValuationRepoSuccess = setValuation(vehicle, source, wst);
        Log.v(TAG, "saveStyle End");
        return bookValuationRepoSuccess;
    }

    /**
     * Uses the same first-value rule for single keys as saveEquipmentByVin but sends no vin,
     * mileage or trim key. diff must still hold all four lists.
     */
    @Override
    public boolean saveEquipment(String source, HashMap<String, ArrayList<String>> diff, Vehicle vehicle) {
        Log.v(TAG, "saveEquipment Start");
        WebServiceRequest
                wst = new WebServiceRequest("dtv/post_equipment")
                .addParams(getEidParam(vehicle), vehicle.getEid())
                .addParams("source", source)
                .addParams("options", TextUtils.join(",", diff.get("options")));

        List<String> single_keys = Arrays.asList(new String[]{"drivetrain_key", "engine_key", "transmission_key"});
        for (String single_key : single_keys) {
            ArrayList<String> values = diff.get(single_key);
            if (!values.isEmpty()) {
                wst.addParams(single_key, values.get(0));
            }
        }
        boolean bookValuationRepoSuccess = setValuation(vehicle, source, wst);
        Log.v(TAG, "saveEquipment End");
        return bookValuationRepoSuccess;
    }

    /**
     * Sends the booked value for one source and stores the valuation the server returns.
     */
    @Override
    public boolean saveBooked(String source, String booked, Vehicle vehicle) {
        Log.v(TAG, "saveBooked Start");
        boolean bookValuationRepoSuccess = setValuation(vehicle, source, new WebServiceRequest("dtv/post_book_out")
                .addParams(getEidParam(vehicle), vehicle.getEid())
                .addParams("source", source)
                .addParams("booked", booked));
        Log.v(TAG, "saveBooked End");
        return bookValuationRepoSuccess;
    }

    /**
     * Ends every Vehicle save. The method succeeds only when the response has a node for source,
     * and that node replaces the vehicle's valuation for the source. Without a response or node,
     * the vehicle is left unchanged and the method returns false.
     */
    private boolean setValuation(Vehicle vehicle, String source, WebServiceRequest wsr) {
        WebServiceResponse res = webService.get(wsr);
        boolean bookValuationRepoSuccess = false;
        if (res != null && res.get(source) != null) {
            vehicle.setValuation(source, new ValuationJson(source, res.get(source).toString()));
            bookValuationRepoSuccess = true;
        }
        return bookValuationRepoSuccess;
    }

    /**
     * Works like setValuation for auction vehicles and, on success, also sets the book valuation
     * sync date to the current time.
     */
    private boolean setAuctionVehicleValuation(AuctionVehicle auctionVehicle, String source, WebServiceRequest wsr) {
        WebServiceResponse res = webService.get(wsr);
        boolean bookValuationRepoSuccess = false;
        if (res != null && res.get(source) != null) {
            auctionVehicle.setValuation(source, new ValuationJson(source, res.get(source).toString()));
            auctionVehicle.setBookValuationSyncDate(new Date());
            bookValuationRepoSuccess = true;
        }
        return bookValuationRepoSuccess;
    }
}
