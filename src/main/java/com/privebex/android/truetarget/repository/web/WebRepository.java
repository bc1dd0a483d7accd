/*
 * Base class for the web repositories. It holds the caller's context and a WebService instance
 * obtained from the application context. Its helpers build service paths, request parameters and
 * ACV requests, splitting appraisal vehicles (trade/, trade_eid) from all other vehicles
 * (vehicle/, vehicle_eid). Subclasses use these helpers to build requests and send them through
 * webService.
 */
package com.privebex.android.truetarget.repository.web;

import android.content.Context;

import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.domain.AppraisalVehicle;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.web.WebService;
import com.privebex.android.truetarget.web.WebServiceRequest;

public abstract class WebRepository {

	protected final Context context;
	protected WebService webService;
	
	/**
	 * Example: an appraisal vehicle with "edit" gives "trade/edit", and any other type gives
	 * "vehicle/edit".
	 */
	protected static String getVehiclePath(Vehicle vehicle, String encodedPath){
		
		// A null vehicle is treated as a trade
		return ((vehicle != null && !vehicle.getType().equals(AppraisalVehicle.TYPE)) 
				? "vehicle/" : "trade/") + encodedPath;
		
	}

    public WebRepository(Context context) {
	    this.context = context;
	    webService = WebService.getInstance(context.getApplicationContext());
    }

    /**
     * The vehicle must not be null, because its eid is read directly.
     */
    protected WebServiceRequest editVehicle(Vehicle vehicle) {
		return new WebServiceRequest(getVehiclePath(vehicle,"edit")).addParams("eid",vehicle.getEid());
    }
	
    /**
     * The vehicle is cast to AppraisalVehicle, so passing any other type throws
     * ClassCastException.
     */
    protected static WebServiceRequest getACVDetails(Vehicle vehicle, String service, Context context) {

        // Use All of Canada as the default when nothing has been selected
        String region = ((AppraisalVehicle)vehicle).getACVRegion();
		region = region == null ? context.getString(R.string.all_of_canada) : region; 
		return new WebServiceRequest("appraisal/" + service)
			.addParams("trade_eid", vehicle.getEid())
			.addParams("region", region);
	}
	
	/**
	 * Uses the same appraisal-versus-other rule as getVehiclePath, so the parameter name matches
	 * the path prefix.
	 */
	protected String getEidParam(Vehicle vehicle){
		return vehicle != null && !vehicle.getType().equals(AppraisalVehicle.TYPE) 
				? "vehicle_eid" : "trade_eid";
	}
	

	/**
	 * Only '/' is escaped; all other characters are sent unchanged.
	 */
	protected String encodeEid(String eid) {
    	// escape '/' in vehicle eids, e.g. 2014/Honda/sl
    	return eid == null ? "" : eid.replace("/", "%2F");
	} 
}
