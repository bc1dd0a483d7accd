/*
 * Sends exchange auction actions and queries to the web service. The seller and buyer offer
 * actions each build a POST carrying offer, auction and vehicle ids, and they report only whether
 * any response arrived. The query methods issue GETs. They either hand back the raw
 * WebServiceResponse for the caller to read, or map one field of it onto domain objects. Every
 * request comes from getExchangeWebRequest, so all of them are plain requests built from a path
 * alone.
 */
package com.privebex.android.truetarget.repository.web;

import android.content.Context;
import android.util.Log;

import com.privebex.android.truetarget.domain.ExchangeBuyerVehicle;
import com.privebex.android.truetarget.domain.InventoryVehicle;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.repository.RemoteExchangeRepository;
import com.privebex.android.truetarget.web.WebServiceRequest;
import com.privebex.android.truetarget.web.WebServiceResponse;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;

import java.util.List;

public class WebExchangeRepository extends WebRepository implements RemoteExchangeRepository {

    public final String TAG = "WebExchangeRepository";

    public WebExchangeRepository(Context context) {
        super(context);
    }

    /**
     * Builds each request from the path only. Unlike the Carfax and dealer calls, the new URL
     * version flag is never set in this class.
     */
    public WebServiceRequest getExchangeWebRequest(String url) {
        return new WebServiceRequest(url);
    }

    /**
     * Returns true for any non-null response, whatever its body says; false means only that no
     * response arrived. Every other send method below follows the same rule.
     */
    public boolean sendSellerAcceptOffer(String offerId, String auctionHost, String vehicleEid) {

        Log.v(TAG, "sendSellerAcceptOffer Start");

        WebServiceRequest request = getExchangeWebRequest("auction/offer/accept");
        request.addParams("offer_id", offerId)
                .addParams("host_auction_id", auctionHost)
                .addParams("vehicle_eid", vehicleEid);

        WebServiceResponse response = webService.post(request);

        Log.v(TAG, "sendSellerAcceptOffer End");
        if (response == null) {
            return false;
        }
        Log.v(TAG, "sendSellerAcceptOffer results not null");
        return true;
    }

    public boolean sendSellerRejectOffer(String offerId, String auctionHost, String vehicleEid) {
        Log.v(TAG, "sendSellerRejectOffer Start");

        WebServiceRequest request = getExchangeWebRequest("auction/offer/reject");
        request.addParams("offer_id", offerId)
                .addParams("host_auction_id", auctionHost)
                .addParams("vehicle_eid", vehicleEid);

        WebServiceResponse response = webService.post(request);

        Log.v(TAG, "sendSellerRejectOffer End");
        if (response == null) {
            return false;
        }

        Log.v(TAG, "sendSellerRejectOffer results not null");
        return true;
    }

    /**
     * dealerEid goes out as session_dealer_eid, sessionDealer as webservice_dealer_eid, and
     * buyerDealer as buyer_user_eid. The argument names therefore do not match the parameter names
     * one to one.
     */
    public boolean sendSellerCounterOffer(String offerId, String auctionHost, String vehicleEid
            , String counterOffer, String dealerEid, String sessionDealer, String buyerDealer) {
        Log.v(TAG, "sendSellerCounterOffer Start");

        WebServiceRequest request = getExchangeWebRequest("auction/offer/counter");
        request.addParams("offer_id", offerId)
        .addParams("host_auction_id", auctionHost)
                .addParams("vehicle_eid", vehicleEid)
                .addParams("counter_offer",counterOffer)
                .addParams("session_dealer_eid",dealerEid)
                .addParams("webservice_dealer_eid", sessionDealer)
                .addParams("buyer_user_eid", buyerDealer);

        WebServiceResponse response = webService.post(request);

        Log.v(TAG, "sendSellerCounterOffer End");
        if (response == null) {
            return false;
        }

        Log.v(TAG, "sendSellerCounterOffer results not null");
        return true;
    }

    /**
     * likeOffer is sent under the offer parameter. The auction host goes under auction_host, not
     * host_auction_id as in the accept and reject calls.
     */
    public boolean sendBuyerMakeOffer(String dealer, String auctionHost, String hostAuctionId, String likeOffer) {
        Log.v(TAG, "sendBuyerMakeOffer Start");

        WebServiceRequest request = getExchangeWebRequest("auction/offer/make");

        request.addParams("dealer_eid", dealer)
                .addParams("auction_host", auctionHost)
                .addParams("host_auction_id", hostAuctionId)
                .addParams("offer", likeOffer);

        WebServiceResponse response = webService.post(request);

        Log.v(TAG, "sendBuyerMakeOffer End");
        if (response == null) {
            return false;
        }

        Log.v(TAG, "sendBuyerMakeOffer results not null");
        return true;
    }

    /**
     * The buyer accept and reject calls post to auction/counter/… paths, while the seller versions
     * post to auction/offer/…. The buyer versions also add the given dealer as
     * webservice_dealer_eid.
     */
    public boolean sendBuyerAcceptOffer(String offerId, String auctionHost, String vehicleEid, String dealer) {
        Log.v(TAG, "sendBuyerAcceptOffer Start");

        WebServiceRequest request = getExchangeWebRequest("auction/counter/accept");
        request.addParams("offer_id", offerId)
                .addParams("host_auction_id", auctionHost)
                .addParams("vehicle_eid", vehicleEid)
                .addParams("webservice_dealer_eid", dealer);

        WebServiceResponse response = webService.post(request);

        Log.v(TAG, "sendBuyerAcceptOffer End");
        if (response == null) {
            return false;
        }

        Log.v(TAG, "sendBuyerAcceptOffer results not null");
        return true;
    }

    public boolean sendBuyerBuyNow(String dealerEid, String vehicleEid, String auctionHost) {
        Log.v(TAG, "sendBuyerBuyNow Start");

        WebServiceRequest request = getExchangeWebRequest("auction/buy_now");
        // vehicleEid is sent here under host_auction_id, not under vehicle_eid.
        request.addParams("dealer_eid", dealerEid).addParams("host_auction_id", vehicleEid)
                .addParams("auction_host", auctionHost);

        WebServiceResponse response = webService.post(request);

        Log.v(TAG, "sendBuyerBuyNow End");
        if (response == null) {
            return false;
        }

        Log.v(TAG, "sendBuyerBuyNow results not null");
        return true;
    }

    public boolean sendBuyerRejectOffer(String offerId, String auctionHost, String vehicleEid, String dealer) {
        Log.v(TAG, "sendBuyerRejectOffer Start");

        WebServiceRequest request = getExchangeWebRequest("auction/counter/reject");
        request.addParams("offer_id", offerId)
                .addParams("host_auction_id", auctionHost)
                .addParams("vehicle_eid", vehicleEid)
                .addParams("webservice_dealer_eid", dealer);

        WebServiceResponse response = webService.post(request);

        Log.v(TAG, "sendBuyerRejectOffer End");
        if (response == null) {
            return false;
        }

        Log.v(TAG, "sendBuyerRejectOffer results not null");
        return true;
    }

    /**
     * Asks for page 0 with a page size of 300, so one call returns at most the first 300 auctions.
     * The response is returned unparsed and may be null.
     */
    public WebServiceResponse getAuctions() {
        Log.v(TAG, "getAuctions Start");

        WebServiceRequest request = getExchangeWebRequest("auctions/mine");
        request.addParams("page","0")
                .addParams("pagesize","300");

        WebServiceResponse response = webService.get(request);

        Log.v(TAG, "getAuctions End");

        if(response == null) {
            Log.v(TAG, "getAuctions results null");
        } else {
            Log.v(TAG, "getAuctions results not null");
        }

        return response;
    }

    /**
     * Returns null both when no response arrives and when the vehicles field cannot be read as a
     * list. Any exception during mapping is caught and printed, so callers cannot tell these two
     * cases apart.
     */
    @Override
    public List<ExchangeBuyerVehicle> getAuctionRecommendations(String dealerEid) {
        Log.v(TAG, "Web getAuctionRecommendations Start");
        WebServiceRequest request = getExchangeWebRequest("auction/recommendations");
        request.addParams("dealer_eid", dealerEid);

        WebServiceResponse response = webService.get(request);

        Log.v(TAG, "Web getAuctionRecommendations End");

        if(response == null) {
            Log.v(TAG, "getAuctions results null");
            return null;
        } else {
            Log.v(TAG, "getAuctions results not null");
            try {
                TypeReference<List<ExchangeBuyerVehicle>> listType = new TypeReference<List<ExchangeBuyerVehicle>>() {};
                ObjectMapper mapper = new ObjectMapper();
                // A fresh ObjectMapper builds a reader for the generic list type, which the
                // anonymous TypeReference keeps at runtime. The reader reads the list straight
                // from the vehicles JSON node.
                ObjectReader r = mapper.reader(listType);
                List<ExchangeBuyerVehicle> exchangeBuyerVehicleList = r.readValue(response.get("vehicles"));
                return exchangeBuyerVehicleList;
            }
            catch (Exception e){
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Sends the dealer and vehicle eids as GET parameters and returns the raw response for the
     * caller to read, or null if none arrived.
     */
    public WebServiceResponse getBuyAuctionData(String dealerEid, String vehicleEid) {
        Log.v(TAG, "getBuyAuctionData Start");

        WebServiceRequest request = getExchangeWebRequest("auction");
        request.addParams("dealer_eid", dealerEid);
        request.addParams("vehicle_eid", vehicleEid);

        WebServiceResponse response = webService.get(request);

        Log.v(TAG, "getBuyAuctionData End");

        if(response == null) {
            Log.v(TAG, "getBuyAuctionData results null");
        } else {
            Log.v(TAG, "getBuyAuctionData results not null");
        }

        return response;
    }

    /**
     * The same id is sent as vehicle_eid for a regular vehicle, or as trade_eid when
     * isTradeVehicle is true. The caller gets the raw response, or null if none arrived.
     */
    public WebServiceResponse getConditionReportPDFURL(String vehicleEid, boolean isTradeVehicle) {
        Log.v(TAG, "getConditionReportPDF Start");

        WebServiceRequest request = getExchangeWebRequest("pdf/condition_report.pdf");
        if(!isTradeVehicle) {
            request.addParams("vehicle_eid", vehicleEid);
        } else {
            request.addParams("trade_eid", vehicleEid);
        }
        WebServiceResponse response = webService.get(request);

        Log.v(TAG, "getConditionReportPDF End");

        if(response == null) {
            Log.v(TAG, "getConditionReportPDF results null");
        } else {
            Log.v(TAG, "getConditionReportPDF results not null");
        }

        return response;
    }

    /**
     * Reads the vehicle_object field as an InventoryVehicle and returns null when there is no
     * response.
     */
    public Vehicle getInventoryVehicle(String vehicleEid) {
        Log.v(TAG, "getInventoryVehicle Start");

        WebServiceRequest request = getExchangeWebRequest("vehicle/edit");
        request.addParams("eid", vehicleEid);
        // The arguments alternate between names and values, so each include flag and separate_ebay
        // is sent as "0".
        request.addParams("auction_net_include", "0",
                "include_autocheck", "0",
                "include_black_book", "0",
                "include_carfax", "0",
                "include_carproof", "0",
                "include_comparables", "0",
                "include_kbb", "0",
                "include_nada", "0",
                "include_canadian_blackbook", "0",
                "include_optional_equipment", "0",
                "separate_ebay", "0");
        WebServiceResponse response = webService.get(request);

        Log.v(TAG, "getInventoryVehicle End");
        if (response == null) {
            return null;
        }
        return response.get("vehicle_object", InventoryVehicle.class);
    }
}
