/*
 * Reads, requests and accepts a central appraisal recommendation for a trade vehicle. Every call
 * sends trade_eid with the new URL version flag set. The responses to the read and the request
 * both go through saveCentralAppraisal, which updates the vehicle's CentralAppraisal. The accept
 * call instead maps its response to a localized message.
 */
package com.privebex.android.truetarget.repository.web;

import android.content.Context;
import android.util.Log;

import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.domain.AppraisalVehicle;
import com.privebex.android.truetarget.domain.CentralAppraisal;
import com.privebex.android.truetarget.repository.RemoteAppraisalCentralRepository;
import com.privebex.android.truetarget.web.WebServiceRequest;
import com.privebex.android.truetarget.web.WebServiceResponse;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Date;
import java.util.List;

public class WebAppraisalCentralRepository extends WebRepository implements RemoteAppraisalCentralRepository {

    private static final String TAG = "WebAppraisalCentralRepository";

    public WebAppraisalCentralRepository(Context context) {
        super(context);
    }

    @Override
    public boolean getRecommendation(AppraisalVehicle appraisalVehicle) {
        Log.v(TAG, "getRecommendation Start");
        WebServiceRequest wst = new WebServiceRequest("appraisal/recommendation")
                .addParams("trade_eid", appraisalVehicle.getEid());
        wst.setIsNewUrlVersion(true);

        WebServiceResponse res = webService.get(wst);
        Log.v(TAG, "getRecommendation End");
        if (res == null) {
            return false;
        }
        Log.v(TAG, "getRecommendation results not null");
        saveCentralAppraisal(appraisalVehicle, res);
        return true;
    }

    @Override
    public boolean postRecommendationRequest(AppraisalVehicle appraisalVehicle) {
        Log.v(TAG, "postRecommendationRequest Start");
        WebServiceRequest wst = new WebServiceRequest("appraisal/recommendation/request")
                .addParams("trade_eid", appraisalVehicle.getEid());
        wst.setIsNewUrlVersion(true);

        // Sends the same parameter as getRecommendation but as a POST to the request path. The
        // response is stored the same way.
        WebServiceResponse res = webService.post(wst);
        Log.v(TAG, "postRecommendationRequest End");
        if (res == null) {
            return false;
        }
        Log.v(TAG, "postRecommendationRequest results not null");
        saveCentralAppraisal(appraisalVehicle, res);
        return true;
    }

    @Override
    public String acceptRecommendation(AppraisalVehicle appraisalVehicle){
        Log.v(TAG, "acceptRecommendation Start");
        WebServiceRequest wst = new WebServiceRequest("appraisal/recommendation/accept")
                .addParams("trade_eid", appraisalVehicle.getEid());
        wst.setIsNewUrlVersion(true);

        // Returns null when no response arrives. Otherwise any "error" message yields the rejected
        // text and no error yields the accepted text.
        WebServiceResponse res = webService.post(wst);
        Log.v(TAG, "acceptRecommendation End");
        if (res == null) {
            return null;
        }
        Log.v(TAG, "acceptRecommendation results not null");

        if(res.getMessages("error").size() > 0) {
            return context.getResources().getString(R.string.transfer_rejected);
        }
        else {
            return context.getResources().getString(R.string.accepted_transfer);
        }
    }

    /**
     * Reuses the vehicle's existing CentralAppraisal or creates one. State, missing items and
     * ineligible reasons are overwritten on each call with whatever the response gives.
     */
    private void saveCentralAppraisal(AppraisalVehicle appraisalVehicle, WebServiceResponse res) {

        String centralState = res.get("appraisal_central_state", String.class);
        List<String> missingCentralItems = res.get("missing_items", new TypeReference<List<String>>(){});
        List<String> ineligibleReasons = res.get("ineligible", new TypeReference<List<String>>(){});

        CentralAppraisal centralAppraisal = appraisalVehicle.getCentralAppraisal();

        if (centralAppraisal == null) {
            centralAppraisal = new CentralAppraisal();
        }
        centralAppraisal.setState(centralState);
        centralAppraisal.setMissingItems(missingCentralItems);
        centralAppraisal.setIneligibleReasons(ineligibleReasons);
        appraisalVehicle.setCentralAppraisal(centralAppraisal);

        centralAppraisal.setAppraiserUsername(res.get("recommendation.central_appraiser_username", String.class));
        centralAppraisal.setAppraiserNickname(res.get("recommendation.central_appraiser_nickname", String.class));
        centralAppraisal.setEid(res.get("recommendation.eid", String.class));
        centralAppraisal.setTransferStore(res.get("recommendation.transfer_store", String.class));
        centralAppraisal.setRecommendationNotes(res.get("recommendation.recommendation_notes", String.class, null));
        // modified prefers the key under recommendation and falls back to the top-level key. When
        // neither key is present, the previous value stays. expired below follows the same rule.
        if(res.get("recommendation.modified")!=null) {
            centralAppraisal.setModified(res.get("recommendation.modified", Boolean.class));
        }
        else if(res.get("modified")!=null) {
            centralAppraisal.setModified(res.get("modified", Boolean.class));
        }

        if(res.get("recommendation.expired")!=null) {
            centralAppraisal.setExpired(res.get("recommendation.expired", Boolean.class));
        }
        else if(res.get("expired")!=null){
            centralAppraisal.setExpired(res.get("expired", Boolean.class));
        }

        // Any runtime exception while reading or setting the transfer flag is swallowed, and the
        // previous value stays.
        try{
            centralAppraisal.setTransferAccepted(res.get("recommendation.transfer_recommendation_accepted", String.class));
        }catch(RuntimeException e){
        }

        // Timestamps arrive as seconds in a string and are multiplied by 1000 to get milliseconds,
        // so "1500" becomes 1500000 ms. A null or unparseable string makes Long.parseLong throw
        // NumberFormatException. That exception is caught, so the date keeps its previous value
        // and the remaining fields are still read.
        try {
            centralAppraisal.setRecommendationRequestDate(new Date(Long.parseLong(res.get("recommendation.request_date", String.class)) * 1000));
        } catch (NumberFormatException error) {
        }

        try {
            centralAppraisal.setRecommendationStartDate(new Date(Long.parseLong(res.get("recommendation.recommend_start_date", String.class)) * 1000));
        } catch (NumberFormatException error) {
        }

        try {
            centralAppraisal.setRecommendationResponseDate(new Date(Long.parseLong(res.get("recommendation.response_date", String.class)) * 1000));
        } catch (NumberFormatException error) {
        }

        // As with the transfer flag, runtime exceptions from reading or setting these integers are
        // swallowed, so one bad field does not stop the other.
        try{
            centralAppraisal.setAppraisalTurnaroundTime(res.get("recommendation.appraisal_time", Integer.class));
        }catch(RuntimeException e){
        }
        try{
            centralAppraisal.setPrice(res.get("recommendation.price", Integer.class));
        }catch(RuntimeException e){
        }
    }
}
