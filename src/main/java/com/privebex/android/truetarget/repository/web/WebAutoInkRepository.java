/*
 * Fetches an AutoInk form for a vehicle and generates a description from a completed form. Each
 * method sends a GET and parses the response into the domain type. Both return null when no
 * response arrives.
 */
package com.privebex.android.truetarget.repository.web;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.privebex.android.truetarget.domain.autoink.AutoInkDescription;
import com.privebex.android.truetarget.domain.autoink.AutoInkForm;
import com.privebex.android.truetarget.repository.RemoteAutoInkRepository;
import com.privebex.android.truetarget.web.WebServiceRequest;
import com.privebex.android.truetarget.web.WebServiceResponse;

public class WebAutoInkRepository extends WebRepository implements RemoteAutoInkRepository {

    public WebAutoInkRepository(Context context) {
        super(context);
    }

    /**
     * include_intro follows isDescIntro and include_outro isDescEnding, each as "1" or "0". The
     * chosen feature names are sent comma-joined.
     */
    @Override
    public AutoInkDescription buildDescription(String vehicleEid, AutoInkForm autoInkForm) {
        WebServiceRequest wsr = new WebServiceRequest("autoink/generate_description");
        wsr.addParams(
                "vehicle_eid", vehicleEid,
                "voice_name", autoInkForm.getSelectedVoice(),
                "include_intro", autoInkForm.isDescIntro() ? "1" : "0",
                "include_outro", autoInkForm.isDescEnding() ? "1" : "0",
                "selectable_names", TextUtils.join(",", autoInkForm.getIncludedFeaturesList()));
        WebServiceResponse response = webService.get(wsr);
        if (response != null) {
            // The (String) cast on null picks the String-keyed overload of get. The response is
            // parsed once for the log message and again for the return value.
            Log.d("WEB_Response_Autoink", "Parsing Response." + response.get((String)null, AutoInkDescription.class));
            return response.get((String)null, AutoInkDescription.class);
        } else {
            return null;
        }
    }

    @Override
    public AutoInkForm getAutoInkForm(String vehicleEid) {
        WebServiceRequest wsr = new WebServiceRequest("autoink/ink_form_json");
        wsr.addParams("vehicle_eid", vehicleEid);
        WebServiceResponse response = webService.get(wsr);
        if (response != null) {
            // As in buildDescription, the response is parsed twice, once for the log and once for
            // the return.
            Log.d("WEB_Response_Autoink", "Parsing Response." + response.get((String)null, AutoInkForm.class));
            return response.get((String)null, AutoInkForm.class);
        } else {
            return null;
        }
    }
}
