/*
 * Loads ACV appraisal lists for a vehicle and fetches the ACV tracker PDF response.
 * getACVTrackerList stores the service type in a field, sends the request and then calls
 * saveACVList. saveACVList reads that field to choose between the AppraisalVehicle detail fields
 * and the plain ACV list of the vehicle.
 */
package com.privebex.android.truetarget.repository.web;

import android.content.Context;
import android.util.Log;

import com.privebex.android.truetarget.domain.ACVItem;
import com.privebex.android.truetarget.domain.AppraisalVehicle;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.repository.RemoteACVTrackerRepository;
import com.privebex.android.truetarget.web.WebServiceRequest;
import com.privebex.android.truetarget.web.WebServiceResponse;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;
import java.util.List;

public class WebACVTrackerRepository extends WebRepository implements RemoteACVTrackerRepository {

    private static final String TAG = "WebACVTrackerRepository";
    /**
     * getACVTrackerList sets this before saveACVList runs. saveACVList calls equalsIgnoreCase on
     * it, so it must be non-null whenever the response holds appraisals.
     */
    private String serviceType = null;
    private Context context;
    public WebACVTrackerRepository(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public boolean getACVTrackerList(Vehicle vehicle, String serviceType) {
        Log.v(TAG, "getACVDetails Start");
        this.serviceType=serviceType;
        WebServiceRequest wst = getACVDetails(vehicle, serviceType,context);
        WebServiceResponse res = webService.get(wst);
        Log.v(TAG, "getACVDetails End");
        if (res == null) {
            return false;
        }
        Log.v(TAG, "getACVDetails results not null");
        // saveACVList relies on the serviceType assigned above, so that assignment has to stay
        // before this call.
        saveACVList(vehicle, res);
        return true;
    }

    private void saveACVList(Vehicle vehicle, WebServiceResponse res) {
        List<ACVItem> acvList = res.get("appraisals", new TypeReference<List<ACVItem>>(){});
        List<String> trims = res.get("trims", new TypeReference<List<String>>() {});
        List<String> filteredTrims = null;

        // Keeps only non-null, non-empty trims, and a missing trims list stays null instead of
        // becoming empty. For example, ["LX", "", null, "EX"] becomes ["LX", "EX"].
        if(trims!=null){
            filteredTrims = new ArrayList<>();
            for(String trim:trims){
                if((trim!=null&&!trim.isEmpty()&&trim.length()>0)){
                    filteredTrims.add(trim);
                }
            }
        }

        Integer countValue = res.get("count",Integer.class);
        // A missing count becomes 0.
        int acvCount = countValue != null ? countValue : 0;

        if (acvList != null) {
            // For "acvtracker" in any letter case the vehicle must be an AppraisalVehicle, or the
            // casts throw ClassCastException. That path sets the detail list, the filtered trims
            // and the count. Any other service type sets only the plain ACV list.
            if(serviceType.equalsIgnoreCase("acvtracker")){
                ((AppraisalVehicle) vehicle).setAcvDetailList(acvList);
                ((AppraisalVehicle) vehicle).setTrims(filteredTrims);
                ((AppraisalVehicle) vehicle).setACVCount(acvCount);
            }
            else{
                vehicle.setAcvList(acvList);
            }
        } else {
            // With no appraisals every list is cleared and the count set to 0. The
            // AppraisalVehicle fields are cleared only when the vehicle is an AppraisalVehicle.
            vehicle.setAcvList(null);
            if (vehicle instanceof AppraisalVehicle) {
                ((AppraisalVehicle) vehicle).setAcvDetailList(null);
                ((AppraisalVehicle) vehicle).setTrims(null);
                ((AppraisalVehicle) vehicle).setACVCount(0);
            }
        }
    }

    /**
     * returns Web service request for the given service path
     */
    public WebServiceRequest getAcvTrackerWebRequest(String pathToService) {
        return new WebServiceRequest(pathToService);
    }

    @Override
    public WebServiceResponse getAcvTrackerReportPDFURL(String trade_eid, String region, String trim) {

        Log.v(TAG, "getAcvTrackerReportPDF Start");

        // The service path is fixed, and trade_eid, region and trim are added as request
        // parameters.
        WebServiceRequest requestObject = getAcvTrackerWebRequest("pdf/acvtracker.pdf");
        requestObject.addParams("trade_eid", trade_eid);
        requestObject.addParams("region", region);
        requestObject.addParams("trim", trim);
        WebServiceResponse webServiceResponse = webService.get(requestObject);
        Log.v(TAG, "getAcvTrackerReportPDF End");
		// The response is returned unchanged, null included, so callers must handle a missing
		// response.
		if(webServiceResponse == null) {
			Log.v(TAG, "getAcvTrackerReportPDF results null");
		}else {
			Log.v(TAG, "getAcvTrackerReportPDF results not null");
		}
        return webServiceResponse;
    }

}
