/*
 * Registers this device's push token with the server by POSTing type "android" and the token to
 * user/registration. Success means only that some response came back.
 */
package com.privebex.android.truetarget.repository.web;

import android.content.Context;
import android.util.Log;

import com.privebex.android.truetarget.web.WebServiceRequest;
import com.privebex.android.truetarget.web.WebServiceResponse;

public class WebGCMRepository extends WebRepository {

    public WebGCMRepository(Context context) {
        super(context);
    }

    /**
     * Builds the request but does not send it; addParams returns the request, which lets the calls
     * chain.
     */
    public WebServiceRequest getGCMWebRequest(String gcmRegKey){
        WebServiceRequest gcmWebRequest =
                new WebServiceRequest("user/registration")
                        .addParams("type", "android")
                        .addParams("token", gcmRegKey);
        return gcmWebRequest;
    }

    public boolean sendGCMResponse(String gcmRegKey){
        Log.v("GCM", "sendGCMResponse Start");
        WebServiceRequest webServiceRequest = getGCMWebRequest(gcmRegKey);

        WebServiceResponse webServiceResponse = webService.post(webServiceRequest);
        Log.v("GCM", "sendGCMResponse End");
        // The response content is not inspected, so any non-null response counts as success.
        if (webServiceResponse == null) {
            return false;
        }
        Log.v("GCM", "sendGCMResponse results not null");

        return true;
    }
}
